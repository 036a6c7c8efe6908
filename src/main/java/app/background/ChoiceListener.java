/*
 * Callback that receives a selection as a name with a type and subtype.
 */
package app.background;

public interface ChoiceListener {

    public void onSelect(String name, String type, String subType);

}

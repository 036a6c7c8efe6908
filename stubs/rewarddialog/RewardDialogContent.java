// Stand-in for the reward dialog library's content holder: the texts the dialog shows.
package rewarddialog;

public class RewardDialogContent {

    String title = "", message = "", buttonText = "", premiumButtonText = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Text of the button that closes the dialog. */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /** Text of the button that asks for the rewarded ad. */
    public void setPremiumButtonText(String premiumButtonText) {
        this.premiumButtonText = premiumButtonText;
    }
}

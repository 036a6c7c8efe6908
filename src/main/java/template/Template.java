/*
 * Immutable value object for one stored template; each field is set once in the constructor and
 * read through a getter. PosterViewResourceBuilder.draw reads ratio, backgroundType, background
 * and imagePath.
 */
package template;

/**
 * A saved poster template: its type ("USER" for the user's own), the ratio it was made at
 * ("1:1"), its background (a drawable name drawn stretched for "Background", tiled for
 * "Texture", none when empty) and the path of the picked image drawn over it (may be null).
 */
public class Template {

    private final int templateId;
    private final String type;
    /**
     * Expected as "w:h"; draw splits it on the colon and throws on any other form.
     */
    private final String ratio;
    /**
     * Compared exactly to "Texture" in draw; any other value draws the background stretched.
     */
    private final String backgroundType;
    private final String background;
    private final String imagePath;

    public Template(int templateId, String type, String ratio, String backgroundType, String background,
                    String imagePath) {
        this.templateId = templateId;
        this.type = type;
        this.ratio = ratio;
        this.backgroundType = backgroundType;
        this.background = background;
        this.imagePath = imagePath;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getType() {
        return type;
    }

    public String getRatio() {
        return ratio;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public String getBackground() {
        return background;
    }

    public String getImagePath() {
        return imagePath;
    }
}

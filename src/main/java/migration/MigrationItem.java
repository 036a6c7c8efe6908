/*
 * Immutable pair of a legacy item's path and row id, both set once in the constructor.
 */
package migration;

/**
 * A legacy background or sticker row still to be moved: its stored file path and row id.
 */
public class MigrationItem {

    private final String path;
    private final int id;

    public MigrationItem(String path, int id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }
}

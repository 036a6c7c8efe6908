/*
 * Plain record of one migration outcome. Its fields are public and not final, so any holder can
 * change them after construction.
 */
package migration;

/**
 * The outcome of moving one legacy item: its path, whether it succeeded, a message for the
 * report, and whether it was a sticker (else a background).
 */
public class MigrationResult {

    public String path;
    public boolean successful;
    public String message;
    public boolean isSticker;

    public MigrationResult(String path, boolean successful, String message, boolean isSticker) {
        this.path = path;
        this.successful = successful;
        this.message = message;
        this.isSticker = isSticker;
    }
}

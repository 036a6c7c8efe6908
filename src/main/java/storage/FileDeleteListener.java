/*
 * Two-outcome callback for ImageSaver.deleteFile: success, or a message to show.
 */
package storage;

/**
 * Told how a delete through ImageSaver.deleteFile ended.
 */
public interface FileDeleteListener {

    void onItemDeleted();

    void showMessage(String message);
}

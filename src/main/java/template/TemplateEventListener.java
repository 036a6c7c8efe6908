/*
 * Single-method callback that receives the chosen media Uri.
 */
package template;

import android.net.Uri;

/**
 * Told when a picked image or video should be used as the watermark with no template.
 */
public interface TemplateEventListener {
    void onVideoPicked(Uri uri);
}

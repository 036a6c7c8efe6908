/*
 * Contract for storing a sticker bitmap and fetching a sticker's raw bytes.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Saves sticker images and reads sticker bytes by asset name.
 */
public interface StickerStore {
    String saveSticker(Bitmap stickerBitmap);

    byte[] getStickerBytes(Context context, String asset);
}

// Stand-in for the image chooser library's ImageChooserManager: picks or shoots photos and copies them, with thumbnails, into the app's files.
package com.kbeanie.imagechooser.api;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {
    private static final int THUMBNAIL_SIZE = 800;
    private static final int THUMBNAIL_SMALL_SIZE = 200;

    private final Fragment fragment;
    private final int type;
    private final String folder;
    private final boolean createThumbnails;
    private ImageChooserListener listener;
    private Bundle extras;
    private File captureFile;

    public ImageChooserManager(Fragment fragment, int type, String folder, boolean createThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folder = folder;
        this.createThumbnails = createThumbnails;
    }

    public ImageChooserManager(Fragment fragment, int type, boolean createThumbnails) {
        this(fragment, type, "bichooser", createThumbnails);
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /** Starts the camera or the picker from the fragment; the chooser type is the request code. */
    public void choose() throws ChooserException {
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            // This path is held only in this object, and choose returns nothing. The library's
            // choose returns the capture path, so a manager that is made again after the activity
            // is recreated can take the path back through reinitialize. This stub has no such
            // call, so a new manager has no captureFile to submit.
            captureFile = new File(directory(), "capture_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            fragment.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            throw new ChooserException(e);
        }
    }

    /** Takes the result of choose(); the listener hears of the images from a worker thread. */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        final boolean multiple = data != null && data.getClipData() != null;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            if (captureFile != null) {
                uris.add(Uri.fromFile(captureFile));
            }
        } else if (multiple) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            listener.onError("Image Uri was null!");
            return;
        }
        final ContentResolver resolver = fragment.getActivity().getContentResolver();
        final File directory = directory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ChosenImage> images = new ArrayList<>();
                    for (int i = 0; i < uris.size(); i++) {
                        images.add(process(resolver, uris.get(i), directory, i));
                    }
                    if (multiple) {
                        listener.onImagesChosen(new ChosenImages(images));
                    } else {
                        listener.onImageChosen(images.get(0));
                    }
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private File directory() {
        Context context = fragment.getActivity();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File directory = new File(base, folder);
        directory.mkdirs();
        return directory;
    }

    private ChosenImage process(ContentResolver resolver, Uri uri, File directory, int index) throws IOException {
        File original = captureFile;
        if (type != ChooserType.REQUEST_CAPTURE_PICTURE) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            original = new File(directory, System.currentTimeMillis() + "_" + index + "." + (extension == null ? "jpg" : extension));
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("Could not open " + uri);
            }
            OutputStream out = new FileOutputStream(original);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        if (!createThumbnails) {
            return new ChosenImage(original.getPath(), null, null);
        }
        return new ChosenImage(original.getPath(), thumbnail(original, THUMBNAIL_SIZE, "_thumb"),
                thumbnail(original, THUMBNAIL_SMALL_SIZE, "_thumb_small"));
    }

    /** A JPEG copy of the image, scaled down to at most maxSide pixels on its longer side. */
    private String thumbnail(File original, int maxSide, String suffix) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original.getPath(), options);
        // decode at a power-of-two reduction first, then scale exactly
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2 * maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + original);
        }
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        String name = original.getName();
        File file = new File(original.getParent(), name.substring(0, name.lastIndexOf('.')) + suffix + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }
}

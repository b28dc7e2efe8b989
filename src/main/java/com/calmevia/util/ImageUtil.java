/*
 * Loads, caches and reshapes bitmaps for the app. Network images are downloaded once and stored
 * under Constants.SDPATH, with the decimal String.hashCode of their URL (md52) as the file name,
 * then read back from there on later requests. loadImageFromNetwork is the main entry: it picks a
 * bundled drawable, the disk cache (checked with isPicExistsNew and read with loadImageFromLocal)
 * or downloadImage, which decodes the download and then stores it through saveBitmap. Other
 * helpers round corners, stamp the shake-game score and prize onto a header image, test for or
 * rename cached files, and decode files or resources at full size in RGB_565. download,
 * downloadImage, loadImageFromLocal and the getBitmapBy* loaders catch IO and out-of-memory errors
 * and return null or nothing, while getPic passes memory errors on.
 */
package com.calmevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.entity.ProgramModel;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveShakeAGameActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {

    private static final String LOG_TAG = "ImageUtil";

    /**
     * Resolves a path to a bitmap. Null gives null, and the two fixed keys "game" and
     * "interactive_game_pic" come from the bundled header drawable (the first with score and prize
     * text drawn on). Any other string is treated as a URL: it is read from the disk cache when
     * its hashed file exists, and downloaded and cached otherwise.
     */
    public static Bitmap loadImageFromNetwork(String imagePath,
            Context mContext) {
        Bitmap mBitmap = null;

        if (imagePath == null) {
            mBitmap = null;
        } else if (imagePath.equals("game")) {
            mBitmap = getShareAGameBitmapById(mContext, imagePath);

        } else if (imagePath.equals("interactive_game_pic")) {

            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.interactive_pager_header_img);

        } else {
            // Both branches key on the same md52 file name, so a URL downloaded once is read from
            // disk on every later call until that file is removed.
            if (!isPicExistsNew(mContext, imagePath)) {
                Log.d(LOG_TAG, "from network: " + getFileName(imagePath));
                // Passing null as imgKey makes downloadImage save under the URL's own hash, which
                // is exactly the name isPicExistsNew checks on the next call.
                mBitmap = downloadImage(mContext, imagePath, null);

            } else if (isPicExistsNew(mContext, imagePath)) {
                Log.d(LOG_TAG, "from local: " + getFileName(imagePath));
                mBitmap = loadImageFromLocal(mContext, imagePath);

            } else {
                Runtime.getRuntime().gc();
            }
        }

        return mBitmap;
    }

    /**
     * imagePath is ignored; the result is always the header drawable with the current shake-game
     * score and prize drawn over it.
     */
    private static Bitmap getShareAGameBitmapById(Context context, String imagePath) {
        Bitmap mBackgroundBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.interactive_pager_header_img);
        return drawTextAtBitmap(context, mBackgroundBitmap);
    }

    /**
     * Decodes the cached file for url at its stored size. A missing file leaves the result null.
     * An out-of-memory error also leaves it null, after a collection is requested and the calling
     * thread sleeps for one second, so this should not run on the UI thread.
     */
    public static Bitmap loadImageFromLocal(Context pContext, String url) {
        Bitmap bm = null;
        String filename = md52(url);
        File pFile = new File(Constants.SDPATH, filename);

        try {
            FileInputStream fis = new FileInputStream(pFile);
            bm = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            try {
                Runtime.getRuntime().gc();
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        return bm;
    }

    /**
     * Streams the raw bytes at url into the cache file without decoding them, so any content type
     * is stored as received; errors are printed and can leave a partial file behind.
     */
    public static void download(Context context, String url) {
        try {
            // Built by string concatenation rather than new File(dir, name), so it names the same
            // file as the other cache methods only when Constants.SDPATH ends with a separator.
            String outFileName = Constants.SDPATH + md52(url);
            File testDirectory = new File(Constants.SDPATH);
            if (!testDirectory.exists()) {
                // mkdir creates only the last directory level, unlike the mkdirs used in
                // saveBitmap and isPicExistsNew.
                testDirectory.mkdir();
            }

            if (QGUtils.isCMWAP(context)) {
                String s = url.replace("http://", "");
                int idx = s.indexOf("/");
                String oHost = s.substring(0, idx);
                String s1 = "http://10.0.0.172" + s.substring(idx);
                URL mUrl = new URL(s1);
                HttpURLConnection conn = (HttpURLConnection) mUrl
                        .openConnection();
                conn.setRequestProperty("X-Online-Host", oHost);
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();

                FileOutputStream fos = new FileOutputStream(outFileName);

                int i = 0;
                byte[] bt = new byte[1024];

                try {
                    // Copies in 1 KB chunks; each write uses only the i bytes actually read, so
                    // the last partial chunk is not padded.
                    while ((i = is.read(bt)) > 0) {
                        fos.write(bt, 0, i);
                    }
                } finally {
                    fos.close();
                    is.close();
                }
                conn.disconnect();
                // Returns early so the plain-connection path below does not fetch and write the
                // file a second time.
                return;
            }

            URL mUrl = new URL(url);
            URLConnection conn = mUrl.openConnection();
            InputStream is = conn.getInputStream();

            FileOutputStream fos = new FileOutputStream(outFileName);

            int i = 0;
            byte[] bt = new byte[1024];

            try {
                while ((i = is.read(bt)) > 0) {
                    fos.write(bt, 0, i);
                }
            } finally {
                fos.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("bitmap", "io exception.......");
        } catch (OutOfMemoryError e) {
            Log.d("bitmap", "OutOfMemoryError exception.......");
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url and decodes it into a bitmap. On success it writes the bitmap to the cache as
     * PNG under md52(imgKey), or under md52(url) when imgKey is null. Returns null when the plain
     * path gets no content length, when decoding fails, or on any caught error.
     */
    public static Bitmap downloadImage(Context context, String url,
            String imgKey) {
        Bitmap bm = null;
        InputStream is = null;

        try {
            if (QGUtils.isCMWAP(context)) {
                String s = url.replace("http://", "");
                int idx = s.indexOf("/");
                String oHost = s.substring(0, idx);
                String s1 = "http://10.0.0.172" + s.substring(idx);

                URL mUrl = new URL(s1);
                HttpURLConnection conn = (HttpURLConnection) mUrl
                        .openConnection();
                conn.setRequestProperty("X-Online-Host", oHost);
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } else {
                URL mUrl = new URL(url);
                URLConnection conn = mUrl.openConnection();
                BufferedInputStream bis = new BufferedInputStream(
                        conn.getInputStream());
                int count = 0;
                // getContentLength is -1 when the response announces no length; then nothing is
                // read and bm stays null.
                int length = conn.getContentLength();
                if (length != -1) {
                    int tempN = 0;
                    byte[] tempB = new byte[512];
                    // b is sized to the announced length, and each read of up to 512 bytes is
                    // copied in at offset count.
                    byte[] b = new byte[length];
                    while ((tempN = bis.read(tempB)) > 0) {
                        if (length >= count + tempN) {
                            System.arraycopy(tempB, 0, b, count, tempN);
                            count += tempN;
                        } else {
                            byte[] temp = new byte[count];
                            System.arraycopy(b, 0, temp, 0, count);
                            b = new byte[count + tempN];
                            System.arraycopy(temp, 0, b, 0, temp.length);
                            System.arraycopy(tempB, 0, b, count, tempN);

                            count += tempN;
                        }
                    }
                    // Decodes only the first count bytes, so a body shorter than announced still
                    // decodes what arrived; with count 0 the result is null.
                    bm = BitmapFactory.decodeByteArray(b, 0, count);
                }
                bis.close();
            }

            if (bm != null) {
                // The re-encoded PNG is cached, not the server's original bytes, so the stored
                // format can differ from the one in the URL.
                saveBitmap(url, bm, context, imgKey);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("bitmap", "io exception.......");
        } catch (OutOfMemoryError e) {
            Log.d("bitmap", "OutOfMemoryError exception.......");
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Returns the poster with rounded corners and caches the rounded copy under the poster URL
     * plus "round", so the corner work runs once per poster. If the plain poster is not cached
     * yet, getPic starts a background load and this call returns null.
     */
    public static Bitmap getTodayGallBitmap(Context mContext,
            ProgramModel mProgramModel) {
        Bitmap mRoundBitmap = null;
        String fileName = mProgramModel.getProgramPoster() + "round";
        if (isPicExistsNew(mContext, fileName)) {
            mRoundBitmap = getPic(mContext, fileName);
        } else {
            Bitmap mBitmap = getPic(mContext, mProgramModel.getProgramPoster());
            if (mBitmap != null) {
                // The corner radius is 60 pixels whatever the bitmap's size.
                mRoundBitmap = getRoundedCornerBitmap(mBitmap, 60);
                saveBitmap(fileName, mRoundBitmap, mContext, null);
            }
        }

        return mRoundBitmap;
    }

    /**
     * degree is used as the corner radius in pixels on both axes, not as an angle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int degree) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = degree;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the rounded rectangle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the mask's alpha matters: with SRC_IN the source is kept where the destination is
        // opaque, so the red colour itself never appears.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the bitmap lands only where the rounded rectangle was painted, which trims
        // the corners; for that reason the mask must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Writes mBitmap as PNG under Constants.SDPATH, named md52(imgKey) when a key is given and
     * md52(imageUrl) otherwise, and creates missing parent directories. Any failure is printed,
     * and the file may then be missing or incomplete.
     */
    public static void saveBitmap(String imageUrl, Bitmap mBitmap,
            Context context, String imgKey) {
        try {
            File destFilePath;
            if (imgKey == null) {
                destFilePath = new File(Constants.SDPATH, md52(imageUrl));
            } else {
                destFilePath = new File(Constants.SDPATH, md52(imgKey));
            }

            if (!destFilePath.getParentFile().exists()) {
                destFilePath.getParentFile().mkdirs();
            }
            destFilePath.createNewFile();
            FileOutputStream fOut = new FileOutputStream(destFilePath);
            // PNG is lossless, so the quality value 100 has no effect, and alpha such as rounded
            // corners is kept.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached bitmap for imgUrl from its md52 file at full size. When no file exists and
     * imgUrl is non-empty, it starts an AsyncImageLoader and returns null at once, so callers must
     * expect null on a first request.
     */
    public static Bitmap getPic(Context context, String imgUrl) {

        InputStream in;
        BitmapFactory.Options op;

        Bitmap bitmap = null;

        try {
            File file = new File(Constants.SDPATH, md52(imgUrl));
            if (file.exists()) {
                in = new FileInputStream(file);
                op = new BitmapFactory.Options();

                op.inJustDecodeBounds = true;

                op.inSampleSize = 1;
                // 这里之前设置为了true，所以要改为false，否则就创建不出图片

                op.inJustDecodeBounds = false;
                // Uses 2 bytes per pixel instead of the 4 of ARGB_8888 when the decoder honours
                // it; a 1000x1000 image then takes about 2 MB instead of 4 MB.
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                in.close();
                in = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(in, null, op);
                in.close();

            } else {
                if (imgUrl != null && !"".equals(imgUrl)) {
                    AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader(
                            context);
                    mAsyncImageLoader.loadImage(imgUrl, null);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            // Unlike the getBitmapBy* loaders, a memory error reaches the caller here, as a new
            // OutOfMemoryError.
            throw new java.lang.OutOfMemoryError();
        }

        return bitmap;
    }

    /**
     * True when imgUrl is non-empty and its md52 cache file exists; it does not check that the
     * file decodes. It also creates Constants.SDPATH when that directory is missing.
     */
    public static boolean isPicExistsNew(Context context, String imgUrl) {
        boolean flag = false;

        if (imgUrl == null || "".equals(imgUrl)) {
            return flag;
        }

        File fileDirectory = new File(Constants.SDPATH);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        File file = new File(Constants.SDPATH, md52(imgUrl));
        if (file.exists()) {
            flag = true;
        }

        return flag;
    }

    public static String getFileName(String filePathName) {
        String fName = "";
        try {
            if (filePathName != null && filePathName.contains("/")) {
                fName = filePathName.substring(filePathName.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fName;
    }

    public static String md5(String s) {
        String str = s.replaceAll("/", "");
        return str.replaceAll(":", "");
    }

    /**
     * This is the cache file name used throughout: the decimal String.hashCode of s, which may be
     * negative and then starts with "-". A null s throws NullPointerException.
     */
    public static String md52(String s) {
        return String.valueOf(s.hashCode());
    }

    /**
     * 返回本地的BitMap对象
     */
    public static Bitmap ReturnLocalBitMap(String path) {
        // Appends ".image" to path before decoding; the result is null when that file is missing
        // or cannot be decoded.
        return BitmapFactory.decodeFile(path + ".image");
    }

    /**
     * Stricter than isPicExistsNew: the file must exist and getPic must also decode it to a
     * non-null bitmap. That costs a full decode whose result is thrown away, and any
     * OutOfMemoryError from getPic propagates from here. This method does not create the
     * directory.
     */
    public static boolean isPicExists(Context context, String imgUrl) {
        boolean flag = false;

        if (imgUrl == null || "".equals(imgUrl)) {
            return flag;
        }
        String fileName = md52(imgUrl);

        File file = new File(Constants.SDPATH, fileName);
        if (file.exists()) {
            if (getPic(context, imgUrl) != null) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Looks for a profile image named by the last URL segment followed by
     * Preferences.getUserName(), without hashing, so each user gets a separate file. For example,
     * ".../face.png" with user "u1" looks for "face.pngu1".
     */
    public static boolean isHeadPicExists(Context context, String imgUrl) {
        boolean flag = false;

        if (imgUrl == null || "".equals(imgUrl)) {
            return flag;
        }

        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1)
                + Preferences.getUserName();

        File file = new File(Constants.SDPATH, fileName);
        boolean isExist = file.exists();
        if (isExist) {
            flag = true;
        }

        return flag;
    }

    /**
     * Deletes f's contents depth first and then f itself. Returns true whenever f was an existing
     * directory, even if some deletes failed, and false for a missing path or a plain file, which
     * is left in place.
     */
    public static boolean delAll(File f) throws IOException {
        boolean deleted;
        if (f.exists() && f.isDirectory()) {
            File[] subs = f.listFiles();
            for (int i = 0; i <= subs.length - 1; i++) {
                if (subs[i].isDirectory()) {
                    delAll(subs[i]);
                }
                // Subdirectories are emptied by the recursive call first because File.delete
                // cannot remove a directory that still has entries.
                subs[i].delete();
            }
            f.delete();
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * path is used as the file name under Constants.SDPATH exactly as given, not hashed, so it
     * finds files stored by name rather than by md52. IO and memory errors are printed and give
     * null.
     */
    public static Bitmap getBitmapByPath(Context context, String path) {
        InputStream in;
        BitmapFactory.Options op;

        Bitmap bitmap = null;

        try {
            File file = new File(Constants.SDPATH, path);
            in = new FileInputStream(file);
            op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            // With inJustDecodeBounds true this decode returns null and only fills op's size
            // fields, which nothing reads before the real decode below.
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();

            op.inSampleSize = 1;
            // 这里之前设置为了true，所以要改为false，否则就创建不出图片

            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Uses the same two-pass decode on a raw resource; each pass opens a fresh stream from resId.
     */
    public static Bitmap getBitmapById(Context context, int resId) {
        InputStream in;
        BitmapFactory.Options op;

        Bitmap bitmap = null;

        try {
            in = context.getResources().openRawResource(resId);
            op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();

            op.inSampleSize = 1;
            // 这里之前设置为了true，所以要改为false，否则就创建不出图片

            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            in = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Finds the file by the URL's last path segment, not by md52, so it does not see images cached
     * by download or downloadImage. A URL without "/" uses the whole string. A null imgUrl throws
     * NullPointerException, which is not among the caught errors.
     */
    public static Bitmap getBitmapByUrl(Context context, String imgUrl) {

        InputStream in;
        BitmapFactory.Options op;

        Bitmap bitmap = null;

        try {
            String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            File file = new File(Constants.SDPATH, fileName);
            in = new FileInputStream(file);
            op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();

            op.inSampleSize = 1;
            // 这里之前设置为了true，所以要改为false，否则就创建不出图片

            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, op);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Moves the file at Constants.SD_HEAD to name inside Constants.SDPATH, but only when external
     * storage is mounted and the source file exists.
     */
    public static void changePicName(String name, Context context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Constants.SD_HEAD);
            if (file.exists()) {
                file.renameTo(new File(Constants.SDPATH + name));
            }
        }
    }

    /**
     * Renames a file within Constants.SDPATH; both names are joined to the directory by string
     * concatenation, without hashing.
     */
    public static void changePicName(String oldname, String name) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Constants.SDPATH + oldname);
            if (file.exists()) {
                file.renameTo(new File(Constants.SDPATH + name));
            }
        }
    }

    // 绘制
    public static Bitmap drawTextAtBitmap(Context mContext, Bitmap bitmap) {
        // Returns a new ARGB_8888 copy of bitmap with InteractiveShakeAGameActivity.score and
        // prize drawn in white fake-bold text, each centred on its point. The positions scale with
        // the image: on a 600x400 bitmap the score is centred at (324, 288) and the prize at (300,
        // 344).
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);

        Paint p = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);

        canvas.drawBitmap(bitmap, 0, 0, p);

        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        // Text sizes come from dimension resources, so they are in pixels for the current screen
        // density and do not scale with the bitmap.
        int scoreSize = (int) mContext.getResources().getDimension(
                R.dimen.font_size_share_score);
        p.setTextSize(scoreSize);
        // score and prize are read from static fields when this runs, so both must be non-null by
        // then.
        canvas.drawText(InteractiveShakeAGameActivity.score,
                (float) (x * 0.54), (float) (y * 0.72), p);

        int prizeSize = (int) mContext.getResources().getDimension(
                R.dimen.font_size_share_prize);
        p.setTextSize(prizeSize);
        canvas.drawText(InteractiveShakeAGameActivity.prize,
                (float) (x * 0.5), (float) (y * 0.86), p);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newbit;
    }
}

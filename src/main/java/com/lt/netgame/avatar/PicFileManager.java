/*
 * Lets the player pick an avatar image from the camera or the gallery, shrinks it and passes the
 * resulting file path to native code through Avatar.nativeFileCallBack. showPicturePicker starts
 * the chosen activity with a request code, and the hosting Activity must forward its
 * onActivityResult to handActivityResult, which resolves the path and runs DownsizeImage. The
 * camera path, image.jpg in external storage, is built in both places and must stay identical.
 */
package com.lt.netgame.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileChooseUtils;
import com.lt.netgame.activity.Game;
import com.lt.netgame.jni.Avatar;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicFileManager{

	private final static String TAG = "LT Avatar Img Choose";
	/**
	 * Positions of the two items in the picker dialog, matched against the clicked index.
	 */
	private final static int TAKE_PICTURE = 0;
	private final static int CHOOSE_PICTURE = 1;
	/**
	 * Request codes given to startActivityForResult and matched in handActivityResult.
	 */
	private final static int RESPONSE_TAKE_PICTURE = 1001;
	private final static int RESPONSE_CHOOSE_PICTURE = 1002;
	
	private static PicFileManager pfmgr = null;
	public static PicFileManager getInstance() {
		if(pfmgr == null){
			pfmgr = new PicFileManager();
		}
		return pfmgr;
	}
	
	 // 质量压缩  
    private void compressImage(Bitmap image, String outPath) throws IOException {  
        // Example: a 250 KB first encode enters the loop, which encodes again at quality 100
        // because options drops only after each pass, then at 90, 80 and so on until the data
        // fits.
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, output);  
        int options = 100;  
        int maxLongth = 100; // 单位 KB
        // Integer division truncates, so anything under 103,424 bytes passes; 103,000 bytes gives
        // 100 and ends the loop.
        while (output.toByteArray().length / 1024 > maxLongth) {
            output.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, output); // 按质量压缩比压缩  
            options -= 10; // 每次都减少10  
        }  
        // The final bytes replace any file at outPath; after the loop they are usually below the 1
        // MB buffer, so one read covers them.
        ByteArrayInputStream inStream = new ByteArrayInputStream(  
                output.toByteArray());  
        File compressImg = new File(outPath);
        FileOutputStream fos = new FileOutputStream(compressImg);  
        try {
            byte[] buffer = new byte[1024 * 1024];// 设定byte数组大小1M
            int bytesRead = 0;  
            while ((bytesRead=inStream.read(buffer)) > 0) // 把inStream 流中的内容 写到 buffer中，并且把读取到的内容的字节长度 给 bytesRead
            {  
            	fos.write(buffer, 0, bytesRead); //写入的位置 0 写到 bytesRead  
            }  
            fos.flush();  
        } finally {
            fos.close();  
        }
    }  
    
	/**
	 * Returns false without writing when both sides are at most 480x320, which includes an
	 * undecodable file whose bounds stay at -1. Otherwise it returns true unless writing throws
	 * IOException. srcPath may equal outPath because the bitmap is fully decoded before the file
	 * is rewritten.
	 */
	public boolean DownsizeImage(String srcPath, String outPath) {

		boolean isSuccess = true;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 设置为true 之后就只是解码边界 便于获得图片的大小
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(srcPath, opts); // 获得bitmap decode

		opts.inJustDecodeBounds = false;
		
		int ratio = 1;
		int preferWidth = 960;
		int preferHeight = 640;
		// Only the longer side (a square's width) is bounded, and the factor is rounded down:
		// 2000x1500 gives 2000/960 = 2.08, so ratio 2 and a 1000x750 decode; 1500x3000 gives
		// ratio 4 and 375x750.
		if(opts.outWidth >= opts.outHeight && opts.outWidth > preferWidth){
			ratio = (int) (opts.outWidth / (float) preferWidth);
		}else if(opts.outWidth < opts.outHeight && opts.outHeight > preferHeight){
			ratio = (int) (opts.outHeight / (float) preferHeight);
		}else if (opts.outWidth <= preferWidth/2 && opts.outHeight <= preferHeight/2) {//图片宽高都比较小 不需要裁剪
			return false;
		}
		if (ratio <= 0)
			ratio = 1;

		// The decoder rounds inSampleSize down to a power of two, so a ratio of 3 decodes at half
		// size.
		opts.inSampleSize = ratio;// 设置图片的采样率

		Bitmap bitMap = BitmapFactory.decodeFile(srcPath, opts);

		// 压缩 bitMap 并写入 outPath
		try {
			compressImage(bitMap, outPath);
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;

	}
	/**
	 * Any result other than RESULT_OK is ignored, and every exception inside is caught and
	 * dropped. A camera photo is reported only when DownsizeImage returns true, so a small one is
	 * never sent. A gallery image is still sent under its original path when downsizing returns
	 * false.
	 */
	public void handActivityResult(Context context,int requestCode, int resultCode, Intent data){
		try{
			if (resultCode == Activity.RESULT_OK){
				String inPath = null;
				String outPath = null;
				switch(requestCode){
				case RESPONSE_TAKE_PICTURE:
					inPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg";
					outPath = inPath;
					if(this.DownsizeImage(inPath, outPath)){
						inPath = outPath;
					}else{
						inPath = null;
					}
					break;
				case RESPONSE_CHOOSE_PICTURE:
					outPath = ApkInfo.getInstance().getExtendDownPath() + "image.jpg";
					//获取图片路径的方法

					if (data != null) {
						Uri uri = data.getData();
						
						// A null Uri throws here, and the outer catch ends the method without a
						// callback.
						LTLog.i(TAG, "Uri = " + uri.toString());
						
						try {
							inPath = FileChooseUtils.getPath(context,uri);
						} catch (Exception e) {
							Log.e("FileSelectorTestActivity", "File select error", e);
						}
					}
					if(inPath != null){
						if(this.DownsizeImage(inPath, outPath)){
							inPath = outPath;
						}
					}
					break;
				}
				if(inPath != null){
					Avatar.nativeFileCallBack(inPath);
				}
			}
		}catch(Exception e){}
	}
	/**
	 * context must be an Activity, since it is cast for startActivityForResult and the result
	 * comes back to that Activity.
	 */
	public void showPicturePicker(final Context context) {  
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setTitle(ActivityUtil.getString(R.string.lt_netgame_string_avatar_choose));  
        builder.setNegativeButton(ActivityUtil.getString(R.string.lt_netgame_string_menu_cancle), null);  
        builder.setItems(new String[] {ActivityUtil.getString(R.string.lt_netgame_string_avatar_photo), ActivityUtil.getString(R.string.lt_netgame_string_avatar_album)},  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        switch (which) {  
                        case TAKE_PICTURE:  
							// The camera writes to external storage, so without mounted media only
							// a toast appears.
							String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								Intent intent = FileChooseUtils.createGetPhotoFromCamera(android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg");
	                            ((Activity)context).startActivityForResult(intent, RESPONSE_TAKE_PICTURE);
							} else {
								Game.getInstance().showToast(ActivityUtil.getString(R.string.lt_netgame_string_avatar_photo_tip));
							}	  
 
                            break;  
                        case CHOOSE_PICTURE:  
                            Intent intent = FileChooseUtils.createGetContentIntent("image/*");
                            ((Activity)context).startActivityForResult(intent, RESPONSE_CHOOSE_PICTURE);
                            break;  
                        default:  
                            break;  
                        }  
                    }  
                });  
        builder.create().show();  
    } 
}

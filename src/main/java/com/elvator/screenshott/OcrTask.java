/*
 * Runs one image recognition job off the main thread, then speaks or shows the outcome. The static
 * start methods decode an image from a Uri or a path, speak a notice instead while a previous task
 * is unfinished, and start the task on a new thread pool. Depending on the mode, doInBackground
 * either asks the chat service to describe the image, reusing a description cached under its MD5,
 * or sends a JPEG to the OCR client and joins the returned text fields. onPostExecute recycles the
 * bitmap, then either plays an error sound and speaks the error, or caches and shows the result.
 */
package com.elvator.screenshott;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.ai.BitmapBase64;
import com.elvator.ai.OcrType;
import com.elvator.ai.chat.ChatApiService;
import com.elvator.ai.naver.bean.Field;
import com.elvator.ai.naver.bean.GeneralResponse;
import com.elvator.ai.naver.bean.Image;
import com.elvator.ai.ocr.OcrClient;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.bean.OcrResultListener;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executors;

public class OcrTask extends AsyncTask<Void, Void, OcrError> {
	/**
	 * A new task is created only when this is null or FINISHED, so these start methods run at most
	 * one task at a time.
	 */
	private static OcrTask currentTask;
	
	private OcrType mode;
	private Bitmap bitmap;
	private String resultText;
	private String imageMd5 = null;
	private String extra = null;
	private AccessibilityNodeInfoCompat sourceNode;
	private File imageFile;
	
	/**
	 * 缩放Bitmap对象
	 * @param percent 缩放比例
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float percent) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale(percent, percent);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}
	
	/**
	 * Always overwrites the same ocr.jpeg in the service's cache directory, and throws if the
	 * accessibility service is not running.
	 */
	private File saveJpeg(Bitmap bitmap, int quality) throws IOException {
		File imageFile = new File(MyAccessibilityService.instance.getCacheDir(), "ocr.jpeg");
		FileOutputStream fos = new FileOutputStream(imageFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		fos.flush();
		fos.close();
		return imageFile;
	}
	
	private void recycleBitmap() {
		// Guards against a second recycle, because doInBackground may already have recycled the
		// bitmap when swapping in a grayscale copy.
		if (bitmap.isRecycled()) {
			return;
		}
		bitmap.recycle();
	}
	
	public static void startDescribingFile(Context context, Uri uri) {
		if (currentTask == null || currentTask.getStatus() == Status.FINISHED) {
			Bitmap bitmap = null;
			try {
				InputStream is = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Returning from the finally block speaks the parse error whenever no bitmap was
				// decoded, whether decoding returned null or threw, and discards any exception.
				if (bitmap == null) {
					SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.file_parsing_error));
					return;
				}
			}
			
        	currentTask = new OcrTask();
			// Only this start method sets a mode. The other start methods leave it null, so
			// onPreExecute supplies the default.
			currentTask.setMode(OcrType.FILE_PICTURE_DESCRIBING);
			currentTask.setBitmap(bitmap);
			// Each task gets its own cached thread pool, so it does not queue behind other
			// AsyncTasks.
			if (Build.VERSION.SDK_INT >= 14)
				currentTask.executeOnExecutor(Executors.newCachedThreadPool());
			else
				currentTask.execute();
		} else {
			SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.identifying_please));
			return;
		}
	}

	private File saveCompressedJpeg(Bitmap bitmap) throws IOException {
		return saveJpeg(bitmap, ScreenShotter.getMaxStripCount());
	}

	public static void startFileOcr(Context context, Uri uri) {
		if (currentTask == null || currentTask.getStatus() == Status.FINISHED) {
			Bitmap bitmap = null;
			try {
				InputStream is = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bitmap == null) {
					SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.file_parsing_error));
					return;
				}
			}
			
        	currentTask = new OcrTask();
			currentTask.setBitmap(bitmap);
			if (Build.VERSION.SDK_INT >= 14)
				currentTask.executeOnExecutor(Executors.newCachedThreadPool());
			else
				currentTask.execute();
		} else {
			SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.identifying_please));
			return;
		}
	}
	
	public static Bitmap shrinkBitmap(Bitmap bitmap) {
		// Each pass multiplies the area by 0.81. A 1080x1920 ARGB_8888 image starts at 8294400
		// bytes and falls to about 6.7M, 5.4M, 4.4M, 3.6M and then 2.9M, so it stops after five
		// passes.
		while (bitmap.getAllocationByteCount() > 3072000) {
			bitmap = scaleBitmap(bitmap, 0.9f);
		}
		
		return bitmap;
	}
	
	@SuppressLint("NewApi")
	public static void startOcrFromPath(String filename) {
		if(currentTask != null && currentTask.getStatus() != Status.FINISHED) {
			SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.identifying_please));
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(filename);
			if (bitmap != null) {
	        	currentTask = new OcrTask();
				currentTask.setBitmap(bitmap);
				if (Build.VERSION.SDK_INT >= 14)
					currentTask.executeOnExecutor(Executors.newCachedThreadPool());
				else
					currentTask.execute();
			} else {
				SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.file_parsing_error));
			}
		}
	}
	
	@Override
	protected OcrError doInBackground(Void... params) {
		OcrError error = null;
		// 图像预处理
		if (mode.isNotRecognition()) {
			try {
				Bitmap bitmap = ScreenshotUtil.toGrayscale(this.bitmap);
				recycleBitmap();
				this.bitmap = bitmap;
			} catch (Exception e) {
			}
		}
		
		try {
			
			if (mode.isVisualDescribing()) {
				// Because && binds tighter than ||, the task stops when the node is null or is
				// neither the active window root nor the focused node. It then returns no error
				// and empty text, so onPostExecute ends silently.
				if (sourceNode == null || !sourceNode.equals(AccessibilityNodeHelper.getActiveWindowRoot()) 
						&& !sourceNode.equals(AccessibilityNodeHelper.findFocusedNode()))
					return error;
				
				MyAccessibilityService.instance.longHoverProcessor.cancelSpeakHint();
				bitmap = OcrTask.shrinkBitmap(bitmap);
				String imageBase64 = BitmapBase64.toBase64(bitmap, Bitmap.CompressFormat.JPEG);
				// The MD5 of the Base64 JPEG keys the description cache, so identical encoded
				// images share an entry.
				this.imageMd5 = Md5.md5(imageBase64);
 
				imageFile = saveCompressedJpeg(bitmap);
				
				if (mode == OcrType.DESCRIBING_PICTURE) {
					// Inside this branch the kind argument is always 1.
					String descriptionResult = AccessibilityNodeHelper.getCachedNodeValue(imageMd5, mode == OcrType.DESCRIBING_PICTURE ? 1 : 0);
					if (!Fusion.isEmpty(descriptionResult)) {
						resultText = descriptionResult;
						extra = null;
						return error;
					}
				}
				
				String defaultQuestion = PhoneApp.instance.getString(R.string.please_help_me_to_s);
				ChatApiService.Builder chatBuilder = new ChatApiService.Builder();
				chatBuilder.userTextWithImage(imageBase64, defaultQuestion);
				// Blocks this worker thread until the chat reply arrives.
				resultText = chatBuilder.build().completeBlocking();
			} else if (mode == OcrType.FILE_PICTURE_DESCRIBING){
				bitmap = OcrTask.shrinkBitmap(bitmap);
				String imageBase64 = BitmapBase64.toBase64(bitmap, Bitmap.CompressFormat.JPEG);
				String defaultQuestion = PhoneApp.instance.getString(R.string.please_help_me_to_s);
				ChatApiService.Builder chatBuilder = new ChatApiService.Builder();
				chatBuilder.userTextWithImage(imageBase64, defaultQuestion);
				resultText = chatBuilder.build().completeBlocking();
			} else {
				imageFile = saveCompressedJpeg(bitmap);
	
				String result = OcrClient.general.recognize(imageFile.getAbsolutePath());
				
				GeneralResponse generalResponse = JSON.parseObject(result, GeneralResponse.class);
				// Only the first image is read, so a response with no images throws and ends as
				// NETWORK_ERROR.
				Image image = generalResponse.getImages().get(0);
				List<Field> fields = image.getFields();
				StringBuilder builder = new StringBuilder();
				for (Field f : fields) {
					// Each field's text is followed by a newline, so fields A and B give "A\nB\n".
					// Only an empty field list leaves the text empty.
					builder.append(f.getInferText()).append("\n");
				}
				resultText = builder.toString();
				if (TextUtils.isEmpty(resultText))
					error = OcrError.RESULT_EMPTY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, not only a network failure, is reported as NETWORK_ERROR.
			error = OcrError.NETWORK_ERROR;
		}
		return error;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSourceNode(AccessibilityNodeInfoCompat sourceNode) {
		this.sourceNode = sourceNode;
	}

	public void setResultListener(OcrResultListener resultListener) {
	}

	/**
	 * 回收图像并播报识别结果或错误
	 */
	@Override
	protected void onPostExecute(OcrError result) {
		recycleBitmap();
		
		if (result != null) {
			PhoneApp.getFeedbackController().playAuditory(R.id.sounds_ocr_error);
			OcrError.showError(result, mode);
		} else {
			// No error with empty text, as after an aborted visual describe, ends without any
			// sound or message.
			if (Fusion.isEmpty(resultText))
				return;
			
			if (mode.isVisualDescribing()) {
				// Stores the result under the MD5 set in doInBackground, so a later
				// DESCRIBING_PICTURE run on the same image skips the chat call.
				AccessibilityNodeHelper.cacheNodeValue(resultText, mode.isPictureDescribing() ? 1 : 0, imageMd5);
			}
			ScreenShotter.showOcrResult(mode, resultText, extra);
		}
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setResultText(String resultText) {
	}

	public void setMode(OcrType mode) {
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the main thread before doInBackground, so mode is never null there.
		if (mode == null) {
			mode = OcrType.NAVEROCR;
		}
	}
}

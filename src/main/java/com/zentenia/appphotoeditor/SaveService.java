/*
 * Builds a one-sticker editing preset from the hair and face boxes shown in the activity's
 * FaceView, turns it into JSON and runs it asynchronously over an input image file. saveImage
 * reads only the input's size, gets the JSON from createCropJSONPreset (which calls
 * getFilterPreset and keeps the sticker in the filter field), then passes both to ImageProcessing.
 * On success it opens ChooseProcessingActivity with the output and input paths and finishes the
 * calling activity. Every other callback is empty.
 */
package com.zentenia.appphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.zentenia.core.Filter;
import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.zentenia.core.Preset;
import com.zentenia.core.Presets;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.core.filters.StickerFilter;
import com.zentenia.views.FaceView;

import java.util.ArrayList;
import java.util.List;

public class SaveService
{
	private String maskName;
	private FacialFeatureActivity facialFeatureActivity;
	
	private boolean algBlend = false;
	
	private float brightness = 50;
	
	private StickerFilter filter;
	
	public SaveService(FacialFeatureActivity facialFeatureActivity, String maskName) {
		super();
		this.facialFeatureActivity = facialFeatureActivity;
		this.maskName = maskName;
	}	
	
	private Preset getFilterPreset()
	{
		
		FaceView.Img imgHair = facialFeatureActivity.faceView.getHair();
		FaceView.Img imgFace = facialFeatureActivity.faceView.getFace();
			
		// Hair bounds relative to the face's top-left corner
		final double minX = (imgHair.getMinX() - imgFace.getMinX());
		// Only the Y bounds of the hair are multiplied by getKS before being made relative to the
		// face; X bounds are used unscaled.
		final double minY = (imgHair.getKS()*imgHair.getMinY() - imgFace.getMinY());
		final double maxX = (imgHair.getMaxX() - imgFace.getMinX());
		final double maxY = (imgHair.getKS()*imgHair.getMaxY() - imgFace.getMinY());
		
		// Casting to int truncates the face size, so a face under one pixel wide or high gives
		// zero and the ratios below become infinite or NaN rather than throwing.
		int imgFaceW = (int)(imgFace.getMaxX() - imgFace.getMinX());
		int imgFaceH = (int)(imgFace.getMaxY() - imgFace.getMinY());
		
		Log.d("FaceInHole", "minX = " + minX +
				" minY = " + minY +
				" maxX = " + maxX +
				" maxY = " + maxY +
				" imgFace.getMaxX = " + imgFace.getMaxX() +
				" imgFace.getMaxY = " + imgFace.getMaxY() +
				" imgFace.getMinX = " + imgFace.getMinX() +
				" imgFace.getMinY = " + imgFace.getMinY() 
				);
			
		// The centre is the hair box midpoint as a fraction of the face size: hair X from 100 to
		// 300 on a 400-wide face gives (0.25 + 0.75) / 2 = 0.5.
		double centerX = (minX/imgFaceW + maxX/imgFaceW)/2;
		double centerY = (minY/imgFaceH + maxY/imgFaceH)/2;
		
		// Scale is the hair span divided by 800 and by the face size, for example 200 / 800 / 400
		// = 0.000625.
		double w = (maxX - minX) / 800.0f / imgFaceW;
		double h = (maxY - minY) / 800.0f / imgFaceH;
		
		double a = imgFace.getAngle();
		
		filter = new StickerFilter();
		filter.setPath(maskName);
		filter.setX(centerX);
		filter.setY(centerY);
		filter.setScaleH(h);
		filter.setScaleW(w);
		filter.setAngle(a);
		filter.setAlpha(255);
		filter.setColor(0);
		filter.setBrightness(brightness);
				
		List<Filter> listFilters = new ArrayList<Filter>();
		
		listFilters.add(filter);
		
		Filter[] array = new Filter[listFilters.size()];
		listFilters.toArray(array);
		
		Preset preset = new Preset();
		preset.setFilters(array);	
		
		return preset;
	}	
	
	private String createCropJSONPreset() 
	{
		List<Preset> list = new ArrayList<Preset>();
		list.add(getFilterPreset());

		Preset[] array = new Preset[list.size()];
		list.toArray(array);

		// Only the middle argument of Presets is filled, holding the single preset.
		Presets presets = new Presets(null, array, null);
		String jsonPreset = presets.convertToJSON();
		
		Log.d("processing", jsonPreset);

		return jsonPreset;
	}
	
	public void saveImage(final String inFile, final String outFile) {
		// Only read the image dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the decoder returns no bitmap and only fills outWidth and
		// outHeight, which are -1 if the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inFile, options);
		
		int inW = options.outWidth;
		int inH = options.outHeight;
		
		String jsonPreset = createCropJSONPreset();
		
		ImageProcessing processing = new ImageProcessing(facialFeatureActivity.getApplicationContext(), jsonPreset, inW, inH, new ProcessingCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onFail(Throwable throwable) {
			}

			@Override
			public void onSuccess(String filename) {
				 Log.d("processImage", "onSuccess");
				
				final Intent intent = new Intent(facialFeatureActivity,
						ChooseProcessingActivity.class);

				List<Uri> list = new ArrayList<Uri>();
				list.add(Uri.parse(outFile));

				// The array has length one, so toArray fills it in place instead of allocating a
				// new one.
				Uri[] uris = new Uri[1];
				list.toArray(uris);
				intent.putExtra("uris", uris);
				intent.putExtra("inputfile", inFile);

				facialFeatureActivity.startActivity(intent);
				// Finishing after starting the next activity removes this screen from the back
				// stack.
				facialFeatureActivity.finish();
				
			}

			@Override
			public void onBitmapCreated(Bitmap bitmap) {

			}

			@Override
			public void onBitmapCreated(Image2 img) {

			}

			@Override
			public void onBitmapCreatedOpenCV() {

			}
		});
		
		List<String> inputFiles = new ArrayList<String>();
		inputFiles.add(inFile);

		// Processing runs asynchronously, so saveImage returns before the output file is written.
		processing.processPictureAsync(inputFiles, outFile);
		

		
	}
	

}

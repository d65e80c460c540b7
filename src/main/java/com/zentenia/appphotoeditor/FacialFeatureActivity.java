/*
 * Hosts a makeup editor for one picked photo: the native FindFaceLandmarks finds face points on a
 * worker thread, and FaceView then draws the chosen hair, eye, blush, lips, eyelash, eyebrow and
 * eyeshadow layers over it. Every tap on a choice goes through a perform*OnClick method that
 * redraws the row's icons, sets the layer on FaceView and, depending on three flags, pushes or
 * edits a BeatyPattern in orderList, the undo stack that redoOrderList backs for redo. Detection,
 * saving, sharing and editing run as AsyncTask subclasses driven by hand: onPreExecute on the main
 * thread, doInBackground on a single-thread executor, and onPostExecute posted back through a
 * main-looper handler. onPause stores the top pattern and four layer positions in the
 * "saved_pattern" preferences, and each onResume reruns detection and replays them. Unity Ads
 * placements are loaded once the SDK reports it is ready, and are shown around saving and sharing
 * unless IsAdsHidden says ads are off.
 */
package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import best.photo.apps.makeup.MyApplication;
import best.photo.apps.makeup.R;

import com.android.billingclient.api.ProductDetails;
import com.smsbackupandroid.lib.MarketingHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.zentenia.core.Utils;
import com.zentenia.util.RateUs;
import com.zentenia.util.SettingsHelper;
import com.zentenia.views.FaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own Unity Ads initialization listener; onCreate passes this to
 * UnityAds.initialize, so onInitializationComplete or onInitializationFailed runs on this
 * instance.
 */
public class FacialFeatureActivity extends Activity implements IUnityAdsInitializationListener {

	/**
	 * Runs native landmark detection on the image file at path and returns the point array that
	 * FaceView.addHair takes, or null. ProcessingTask treats null, or a result whose first two
	 * entries are both -1, both -2 or both -3, as no usable face.
	 */
	public native int[] FindFaceLandmarks(String path);

	public static final String FEATUREARRAY = "featurearray";
	public static final String IMAGEPATH = "imgpath";
	
	private static final int CALCULATION_SUCCESSFUL  = 257;
	private static final int CALCULATION_ERROR		 = 258;
	
	public static final String PREFIX_HAIR = "hair_";
	public static final String PREFIX_BLUSHES = "blushes_";
	public static final String PREFIX_EYES = "eyes_";
		
	private static final String TAG = "FacialFeatureActivity";
	/**
	 * When true, the undo, redo and mask paths log their steps under the UndoRedo and AAA tags;
	 * some other log calls do not check it.
	 */
	private final boolean debug = true;
	/**
	 * Non-null only while a ProcessingTask runs: its onPreExecute sets it and its onPostExecute
	 * clears it, and processing() starts no new task while it is set.
	 */
	private ProgressDialog pd = null;
	/**
	 * Decoded and rotated copy of the picked photo made by Initialize. ProcessingTask runs
	 * detection only when it is non-null; onDestroy and goBack recycle it.
	 */
	private Bitmap mImage = null;
	private View ivBeaty, ivBlush, ivEye, ivEyeBrows, ivEyeLashes, ivEyeShadows, ivLips, ivHair;
	private SeekBar sbLeft, sbTop, sbRight, sbBottom, sbLipsAlpha, sbEyeBrowsErase;
	private View back;
	/**
	 * showPromo acts only while this is true, and clears it at the end of the first onStart of
	 * this instance.
	 */
	private boolean isFirstTime = true;
	private View btnUndo;
	private View btnRedo;
	private View btnRemoveAds;
	
	public FaceView faceView = null;
	private ViewGroup beatyContainer, masksContainer, blushesContainer, eyesContainer, 
	lipsContainer, eyeBrowsContainer, eyeShadowsContainer,
	eyeLashesContainerShapes;
	private List<ImageView> ivMasksBeaty, ivMasksHair, ivMasksEyes, ivMasksBlushes, ivMasksLips, ivMasksEyeBrows, ivMasksEyeShadows;
	private List<ImageView> ivMasksEyeLashesColor, ivMasksEyeLashesShapes;
	private ViewGroup eyeLashesContainerColors;
	private View scrollMenuContainer, scrollEyesContainer, scrollMasksContainer, 
	scrollBlushesContainer, scrollLipsContainer, scrollBeatyContainer, scrollEyeLashesContainer, scrollEyeBrowsContainer,
	scrollEyeShadowsContainer, scrollEyeLashesContainerColors;
	
	/**
	 * Names of the hair files without ".png", in numeric order; BeatyPattern.hair holds an index
	 * into this list, not a name.
	 */
	private List<String> hairMasks = new ArrayList<String>();
	/**
	 * Name of the hair chosen last; ProcessingTask looks up bounds for it, and it is null before
	 * any hair was chosen.
	 */
	private String hairName;
	private List<String> eyesMasks = new ArrayList<String>();
	private List<String> blushesMasks = new ArrayList<String>();
	private List<String> eyebrowsMasks = new ArrayList<String>();
	private List<String> eyelashesMasks = new ArrayList<String>();
	private String blushName;
	
	/**
	 * Path of the image being edited, taken from the first incoming Uri; ProcessingTask may move
	 * it to the rotated copy it writes.
	 */
	private String imgFacePath = "";
	/**
	 * Hair name shown before the current click. Once it is anything other than "0", a new hair
	 * gets no bounds rect; the revert button resets it to null.
	 */
	private String lastHairName = null;
	private String lastBlushName = null;
	private boolean error = false;
	/**
	 * Landmarks from FindFaceLandmarks, written on the worker thread and read on the main thread
	 * once onPostExecute has been posted.
	 */
	private int[] facePoints;
	/**
	 * Undo stack of applied looks. When isCurrentState is true its top entry is the look on
	 * screen; undo moves entries to redoOrderList, redo moves them back, and any new user action
	 * on a layer clears redoOrderList.
	 */
	private List<BeatyPattern> orderList = new ArrayList<BeatyPattern>();
	private List<BeatyPattern> redoOrderList = new ArrayList<BeatyPattern>();
	
	/**
	 * One worker thread runs detection and every save, share and edit in the order they were
	 * submitted, so a save tapped while detection runs waits for it.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Carries each task's onPostExecute back to the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One path per incoming Uri; index 0 is the image edited here and is passed on as
	 * uris_original by the edit flow.
	 */
	public List<String> originalFileNames;
	/**
	 * Runs parallel to originalFileNames: FALSE where the path came from the MediaStore DATA
	 * column, TRUE where the Uri's own path was used.
	 */
	private List<Boolean> originalFileTypes;

	/**
	 * True when the top of orderList is the look on screen rather than an earlier one;
	 * checkUndoRedo then needs two entries before it shows undo.
	 */
	private boolean isCurrentState = false;
	/**
	 * While true, perform*OnClick calls that are not new actions write their choice into the top
	 * orderList entry; chooseBeatyPattern clears it when it finishes.
	 */
	private boolean isChooseFullPattern = false;
	/**
	 * While false, neither chooseBeatyPattern nor the layer calls push or edit orderList entries.
	 * Redo sets it false so replaying an entry adds nothing, and chooseBeatyPattern sets it back
	 * to true.
	 */
	private boolean isEnableCreatePatternOrder = true;
	/**
	 * Counter that numbers each pushed entry when addNewStatePattern is not handed a number; it
	 * only grows.
	 */
	private int number = 0;
	/**
	 * Added to the right slider's value when btnSaveBounds logs a bounds string.
	 */
	private static final int rightOffset = 200; 
	private boolean adsAlreadyShow = false;

	/**
	 * True between onResume and onPause.
	 */
	private static boolean active;

	public static final String INTENT_PARAM_URIS = "uris";

	static {
		// If the library fails to load, the Error is printed and the class still loads;
		// FindFaceLandmarks then throws UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("native_sample");
		} catch (Error ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Used by displayInterstitialAd: the placement is shown as soon as it loads, unless ads became
	 * hidden in the meantime. Load failures are ignored.
	 */
	private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			// Checked again at load time because loading is asynchronous and a purchase may have
			// hidden ads since the load began.
			if(!IsAdsHidden())
				UnityAds.show(FacialFeatureActivity.this, placementId, new UnityAdsShowOptions(), showListener);
		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

		}
	};

	/**
	 * Show callbacks for ads started from loadListener; all of them are empty.
	 */
	private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

		}

		@Override
		public void onUnityAdsShowStart(String placementId) {

		}

		@Override
		public void onUnityAdsShowClick(String placementId) {

		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

		}
	};

	// This function is called when the app has successfully initialized Unity Ads
	@Override
	public void onInitializationComplete() {

		// Shadows the loadListener field. It only records that a placement is ready, by setting a
		// preference named after the placement id to true; the save and share buttons read these
		// flags instead of showing on load.
		IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				SettingsHelper.setBoolean(self(), placementId, true);
			}

			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

			}
		};

		// The flags are cleared before loading, so a placement loaded in an earlier run counts as
		// ready only after its new load reports success.
		SettingsHelper.setBoolean(self(), "back", false);
		SettingsHelper.setBoolean(self(), "save", false);
		SettingsHelper.setBoolean(self(), "share", false);

		UnityAds.load("back", loadListener);
		UnityAds.load("save", loadListener);
		UnityAds.load("share", loadListener);
	}

	// This function is called when the Unity Ads initialization fails
	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facial_feature);
		// Initialization is asynchronous and reports back through this activity's listener
		// methods; the game id and test mode come from resources.
		UnityAds.initialize(this, this.getString(R.string.adUnityGameId), getResources().getBoolean(R.bool.test_unity_ads), this);
		sbLeft = findViewById(R.id.sbLeft);
		sbTop = findViewById(R.id.sbTop);
		sbRight = findViewById(R.id.sbRight);
		sbBottom = findViewById(R.id.sbBottom);
		sbLipsAlpha = findViewById(R.id.sbLipsAlpha);
		sbEyeBrowsErase = findViewById(R.id.sbEyeBrowsErase);
		
		Intent intent = getIntent();

		// An ACTION_VIEW intent carries one image in its data; any other intent is expected to
		// hold a Parcelable array of Uris under INTENT_PARAM_URIS.
		Parcelable[] uris = null;
		if(intent != null) {
			if(Intent.ACTION_VIEW.equals(intent.getAction())) {
				uris = new Parcelable[1];
				uris[0] = intent.getData();
			}
			else {
				uris = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
			}
		}
		originalFileNames = new ArrayList<>();
        originalFileTypes = new ArrayList<>();

        // Each Uri resolves to a file path through the MediaStore DATA column (type FALSE). With
        // no cursor, no such column, no row or no path in it, its raw path is used (type TRUE).
        // At least one Uri is needed, since originalFileNames.get(0) below throws on an empty
        // list.
        if (uris != null) {
            String[] proj = { MediaStore.Images.Media.DATA };
            for (int i = 0; i < uris.length; ++i) {
                Uri u = (Uri) uris[i];
                // managedQuery ties the cursor to this activity's lifecycle, so it is not closed
                // here.
                Cursor cursor = managedQuery(u, proj, null, null, null);
                String fileName = null;
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0 && cursor.moveToFirst())
                        fileName = cursor.getString(column_index);
                }
                if (fileName != null) {
					originalFileNames.add(fileName);
                    originalFileTypes.add(Boolean.FALSE);
                } else {
                    // For a Uri that MediaStore cannot resolve, such as a file Uri, its path part
                    // is used directly as a file path.
                    originalFileNames.add(u.getPath());
                    originalFileTypes.add(Boolean.TRUE);
                }
            }
        }
		
		// Only the first image is edited.
		imgFacePath = originalFileNames.get(0);
		Log.d("BAC", imgFacePath);
        // The detection cascades live in the app-private stasmdata directory. If any of the three
        // files is missing, all three are copied again from raw resources; a failed copy sets
        // error, which keeps onResume from starting detection.
        File cascadeDir = this.getDir("stasmdata", Context.MODE_PRIVATE);
        File cascadeFileFace = new File(cascadeDir,"haarcascade_frontalface_alt2.xml");
        File cascadeFileEyeLeft = new File(cascadeDir,"haarcascade_mcs_lefteye.xml");
        File cascadeFileEyeRight = new File(cascadeDir,"haarcascade_mcs_righteye.xml");
        if (!cascadeFileFace.exists() || !cascadeFileEyeLeft.exists() || !cascadeFileEyeRight.exists()) {

			putDataFileInLocalDir(R.raw.haarcascade_frontalface_alt2, cascadeFileFace);
			putDataFileInLocalDir(R.raw.haarcascade_mcs_lefteye, cascadeFileEyeLeft);
			putDataFileInLocalDir(R.raw.haarcascade_mcs_righteye, cascadeFileEyeRight);
        }
        
		faceView = findViewById(R.id.faceView);

		// The name lists must be filled before prepareMasks builds the icon rows from them; an
		// empty list leaves that row without icons.
		loadMasks(hairMasks, "masks");
		loadMasks(eyesMasks, "eyes");
		loadMasks(blushesMasks, "blushes");
		loadMasks(eyelashesMasks, "eyelashes");
		
		this.scrollMenuContainer = findViewById(R.id.scrollMenuContainer); 
		this.masksContainer = findViewById(R.id.masksContainer); 
		this.scrollMasksContainer = findViewById(R.id.scrollMasksContainer); 
		
		this.eyeLashesContainerColors = findViewById(R.id.eyeLashesContainerColors); 
		this.eyeLashesContainerShapes = findViewById(R.id.eyeLashesContainerShapes); 
		this.scrollEyeLashesContainerColors = findViewById(R.id.scrollEyeLashesContainerColors); 
		this.scrollEyeLashesContainer = findViewById(R.id.scrollEyeLashesContainer); 
		
		this.eyeBrowsContainer = findViewById(R.id.eyeBrowsContainer); 
		this.scrollEyeBrowsContainer = findViewById(R.id.scrollEyeBrowsContainer); 
		this.eyeShadowsContainer = findViewById(R.id.eyeShadowsContainer); 
		this.scrollEyeShadowsContainer = findViewById(R.id.scrollEyeShadowsContainer); 
		
		this.eyesContainer = findViewById(R.id.eyesContainer); 
		this.scrollEyesContainer = findViewById(R.id.scrollEyesContainer); 
		
		this.lipsContainer = findViewById(R.id.lipsContainer); 
		this.scrollLipsContainer = findViewById(R.id.scrollLipsContainer); 
		
		this.beatyContainer = findViewById(R.id.beatyContainer); 
		this.scrollBeatyContainer = findViewById(R.id.scrollBeatyContainer);
		
		this.blushesContainer = findViewById(R.id.blushesContainer); 
		this.scrollBlushesContainer = findViewById(R.id.scrollBlushesContainer); 
		
		//masks
		prepareMasks(masksContainer, PREFIX_HAIR);
		// Each prepare method fills its icon list and adds one tappable icon per choice to the
		// container, with index 0 drawn in its on state.
		prepareLips(lipsContainer);
		prepareBeatyPatterns(beatyContainer);
		
		prepareEyelashesColors(eyeLashesContainerColors);
		prepareEyeLashesShapes(eyeLashesContainerShapes);
		
		prepareEyeBrows(eyeBrowsContainer);
		prepareEyeShadows(eyeShadowsContainer);
		
		prepareMasks(eyesContainer, PREFIX_EYES);
		prepareMasks(blushesContainer, PREFIX_BLUSHES);
		
		ivEye = findViewById(R.id.ivEye);
		ivEyeBrows = findViewById(R.id.ivEyeBrows);
		ivEyeShadows = findViewById(R.id.ivEyeShadows);
		ivEyeLashes = findViewById(R.id.ivEyeLashes);
		ivLips = findViewById(R.id.ivLips);
		ivBeaty = findViewById(R.id.ivBeaty);
		ivHair = findViewById(R.id.ivHair);
		ivBlush = findViewById(R.id.ivBlush);
		
		// Each top-menu button switches FaceView to its edit mode, syncs the sliders for that
		// mode, and swaps the top menu for the matching option panel; goToTopMenu reverses this.
		ivEye.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_EYE);
				setSeekBarProgress();
				showPanel(scrollEyesContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivEyeBrows.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_EYEBROWS);
				setSeekBarProgress();
				showPanel(scrollEyeBrowsContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivEyeShadows.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_EYESHADOWS);
				setSeekBarProgress();
				showPanel(scrollEyeShadowsContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivEyeLashes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_EYELASHES);
				setSeekBarProgress();
				showPanel(scrollEyeLashesContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivLips.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_LIPS);
				setSeekBarProgress();
				showPanel(scrollLipsContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivBeaty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pattern panel edits no single layer, so FaceView goes to MODE_NONE.
				faceView.setMode(FaceView.MODE_NONE);
				setSeekBarProgress();
				showPanel(scrollBeatyContainer);
				hidePanel(scrollMenuContainer);
			}
		});
		
		ivHair.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_HAIR);
				setSeekBarProgress();				
				showPanel(scrollMasksContainer);
				hidePanel(scrollMenuContainer);
				Toast.makeText(self(),  "Resize and rotate the hairstyle by touch", Toast.LENGTH_SHORT).show();
			}
		});
		
		ivBlush.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceView.setMode(FaceView.MODE_BLUSH);
				setSeekBarProgress();
				showPanel(scrollBlushesContainer);
				hidePanel(scrollMenuContainer);
				
			}
		});
		
		
		findViewById(R.id.btnSaveBounds).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the sliders in the left;top;right;bottom form getMaskBounds parses, with
				// rightOffset added to right and 300 to bottom: sliders 5, 7, 100, 50 log
				// "5;7;300;350".
				Log.d("maskBounds", "maskBounds == " + sbLeft.getProgress() + ";" + sbTop.getProgress() + ";" + (sbRight.getProgress() + rightOffset) + ";" + (sbBottom.getProgress() + 300));
			}
		});
				
		this.sbLipsAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Lips alpha and skin alpha are applied only when the finger lifts, not on every
				// progress step.
				faceView.setLipsAlpha(arg0.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}
		});
		
		this.sbEyeBrowsErase.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				faceView.setSkinAlpha(arg0.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}
		});
		
		findViewById(R.id.processing_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The exit dialog decides whether to run the Runnable; when it does, the camera
				// preview opens and this activity finishes.
				RateUs.showExitDialog(self(), new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(self(), CameraPreviewActivity.class);
						self().startActivity(intent);
						self().finish();
					}
				});
			}
		});
		
		findViewById(R.id.imgRevert).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// History is emptied first; the clicks below on each row's first icon are then new
				// actions and push entries again while they reset every layer. Null last names
				// make the next hair and blush use their bounds rect again.
				orderList.clear();
				redoOrderList.clear();
				lastBlushName = null;
				lastHairName = null;
				masksContainer.getChildAt(0).callOnClick();
				eyeShadowsContainer.getChildAt(0).callOnClick();
				eyeBrowsContainer.getChildAt(0).callOnClick();
				eyeLashesContainerColors.getChildAt(0).callOnClick();
				eyeLashesContainerShapes.getChildAt(0).callOnClick();
				eyesContainer.getChildAt(0).callOnClick();
				lipsContainer.getChildAt(0).callOnClick();
				blushesContainer.getChildAt(0).callOnClick();
				// FaceView is cleared after the clicks, and the undo and redo buttons are hidden
				// directly rather than through checkUndoRedo.
				faceView.clear();
				goToTopMenu();
				btnUndo.setVisibility(View.INVISIBLE);
				btnRedo.setVisibility(View.INVISIBLE);
			}
		});
		
		findViewById(R.id.btnSavePhoto).setOnClickListener(new OnClickListener() {
			
			@Override

			public void onClick(View v) {
				// The ad is started without waiting for it, and the file is saved at once. The
				// flag is true only after the save placement reported a load to the listener set
				// up in onInitializationComplete.
				if (SettingsHelper.getBoolean(self(),"save", false) && !IsAdsHidden()) {
					UnityAds.show(self(), "save", new UnityAdsShowOptions(), null);
				}

				// The task is driven by hand rather than through execute: onPreExecute draws on
				// the main thread now, doInBackground runs on the worker, and onPostExecute is
				// posted back to the main thread.
				final SaveTask task = new SaveTask(SaveTask.SAVE_MODE_SAVE);
				task.onPreExecute();
				executor.execute(new Runnable() {
					public void run() {
						task.doInBackground();
						handler.post(new Runnable() {
							public void run() {
								task.onPostExecute(null);
							}
						});
					}
				});
			}
		});
		
		findViewById(R.id.processing_share).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When the share ad is ready, the file is saved and shared only after the ad
				// completes or fails to show; a start or a click alone does nothing. Otherwise it
				// is saved and shared at once.
				if (SettingsHelper.getBoolean(self(),"share", false) && !IsAdsHidden()) {
					UnityAds.show(self(), "share", new UnityAdsShowOptions(), new IUnityAdsShowListener()  {
						@Override
						public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
							final SaveTask task = new SaveTask(SaveTask.SAVE_MODE_SHARE);
							task.onPreExecute();
							executor.execute(new Runnable() {
								public void run() {
									task.doInBackground();
									handler.post(new Runnable() {
										public void run() {
											task.onPostExecute(null);
										}
									});
								}
							});
						}

						@Override
						public void onUnityAdsShowStart(String placementId) {

						}

						@Override
						public void onUnityAdsShowClick(String placementId) {

						}

						@Override
						public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
							final SaveTask task = new SaveTask(SaveTask.SAVE_MODE_SHARE);
							task.onPreExecute();
							executor.execute(new Runnable() {
								public void run() {
									task.doInBackground();
									handler.post(new Runnable() {
										public void run() {
											task.onPostExecute(null);
										}
									});
								}
							});
						}
					});
				} else {
					final SaveTask task = new SaveTask(SaveTask.SAVE_MODE_SHARE);
					task.onPreExecute();
					executor.execute(new Runnable() {
						public void run() {
							task.doInBackground();
							handler.post(new Runnable() {
								public void run() {
									task.onPostExecute(null);
								}
							});
						}
					});
				}
			}
		});
		
		findViewById(R.id.btnEdit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the current drawing under a ".facial" name and hands it to
				// ChooseProcessingActivity; see SaveTask.onPostExecute.
				final SaveTask task = new SaveTask(SaveTask.SAVE_MODE_EDIT);
				task.onPreExecute();
				executor.execute(new Runnable() {
					public void run() {
						task.doInBackground();
						handler.post(new Runnable() {
							public void run() {
								task.onPostExecute(null);
							}
						});
					}
				});
			}
		});
		
		btnUndo = findViewById(R.id.btnUndo);
		btnUndo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Undo moves the top entry to the redo list. When the top was the current look,
				// the entry under it is popped too and replayed; otherwise the popped entry itself
				// is replayed. Replaying through chooseBeatyPattern pushes a new entry with its
				// choices, so [A, B] with B current becomes [A'] on screen and [B] for redo.
				if(orderList.size() == 0) return;
								
				BeatyPattern lastPattern = orderList.remove(orderList.size() - 1);
				redoOrderList.add(lastPattern);
				if(debug) Log.d("UndoRedo", "undo pattern " + (lastPattern.number + 1) + " flag 1");
				if(isCurrentState && orderList.size() > 0) {
					// the top entry is the current state, so step back to the one before it
					lastPattern = orderList.remove(orderList.size() - 1);
					if(debug) Log.d("UndoRedo", "undo pattern " + (lastPattern.number + 1) + " with hair " + lastPattern.hair + " flag 2");
					if(debug) Log.d("UndoRedo", "add to redo pattern " + (lastPattern.number + 1) + " with hair " + lastPattern.hair + " flag 3");
				} else {
					if(debug) Log.d("UndoRedo", "add to redo pattern " + (lastPattern.number + 1) + " with hair " + lastPattern.hair + " flag 4");
				}
				isCurrentState = false;
				// With isChooseFullPattern set, every layer call in the replay writes its value
				// into the entry the replay pushes.
				isChooseFullPattern = true;
				// Position -1 marks an entry built layer by layer; any other value is a pattern
				// index, and beatyPatternsOnClick also relights that pattern's icon.
				if (lastPattern.position == -1) {
					chooseBeatyPattern(lastPattern, -1, true);
					if(debug) Log.d("UndoRedo", "pattern chooseBeatyPattern(pattern, -1, true)");
				} else {
					beatyPatternsOnClick(lastPattern.position, true);
					if(debug) Log.d("UndoRedo", "pattern beatyPatternsOnClick(pattern.position, true)");
				}
			}
		});
		
		btnRedo = findViewById(R.id.btnRedo);
		btnRedo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Redo puts the entry back unchanged and replays it with recording off:
				// isEnableCreatePatternOrder false keeps chooseBeatyPattern from pushing a copy,
				// and isChooseFullPattern false keeps the layer calls from editing it. From [A']
				// and redo [B], the result is [A', B] with B current.
				if(redoOrderList.size() == 0) return;
				
				final BeatyPattern lastPattern = redoOrderList.remove(redoOrderList.size() - 1);
				orderList.add(lastPattern);
				if(debug) Log.d("UndoRedo", "redo pattern " + (lastPattern.number + 1) + " flag 5");
				isCurrentState = true;
				isChooseFullPattern = false;
				isEnableCreatePatternOrder = false;
				Log.d("AAA", "pattern apply witn number " + (lastPattern.number + 1));
				if (lastPattern.position == -1) {
					chooseBeatyPattern(lastPattern, -1, true);
				} else {
					beatyPatternsOnClick(lastPattern.position, true);
				}
				checkUndoRedo();
			}
		});
		
		// Both lists are empty here, so both buttons start hidden.
		checkUndoRedo();
		
		IsAdsHidden();
		// Initialize decodes the photo before onResume starts detection, which needs mImage.
		Initialize();

		// A look passed in as a "pattern" bundle is replayed after FaceView has been laid out, by
		// posting to it.
		final Bundle bundle = intent.getBundleExtra("pattern");
		if (bundle != null) {
			faceView.post(new Runnable() {
			
				@Override
				public void run() {
					BeatyPattern newPattern = new BeatyPattern();				
					newPattern.lips = bundle.getInt("lips");
					newPattern.eyelashesShape = bundle.getInt("eyelashesShape");
					newPattern.eyeLashesColor = bundle.getInt("eyeLashesColor");
					newPattern.eyeBrows = bundle.getInt("eyeBrows");
					newPattern.eyeShadow = bundle.getInt("eyeShadow");
					newPattern.hair = bundle.getInt("hair");
					newPattern.eye = bundle.getInt("eye");
					newPattern.blush = bundle.getInt("blush");
					newPattern.skinAlpha = bundle.getInt("skinAlpha");
					
					float[] hairPosition = bundle.getFloatArray("hairPosition");
					float[] blushPosition = bundle.getFloatArray("blushPosition");
					float[] facePosition = bundle.getFloatArray("facePosition"); 
					float[] effectPosition = bundle.getFloatArray("effectPosition");
					
					
					// The first push gives chooseBeatyPattern an entry to copy. Since
					// isChooseFullPattern is false here, its layer calls do not record into the
					// entry it pushes, so the bundle values are copied onto the top entry by hand
					// below.
					addNewStatePattern(-1, newPattern.number, false);
					chooseBeatyPattern(newPattern, -1, false);

					// Skin alpha is set separately because chooseBeatyPattern does not apply it.
					faceView.setSkinAlpha(newPattern.skinAlpha);
					sbEyeBrowsErase.setProgress(newPattern.skinAlpha);
					
					orderList.get(orderList.size() - 1).lips = newPattern.lips;
					orderList.get(orderList.size() - 1).eyelashesShape = newPattern.eyelashesShape;
					orderList.get(orderList.size() - 1).eyeLashesColor = newPattern.eyeLashesColor;
					orderList.get(orderList.size() - 1).eyeBrows = newPattern.eyeBrows;
					orderList.get(orderList.size() - 1).eyeShadow = newPattern.eyeShadow;
					orderList.get(orderList.size() - 1).hair = newPattern.hair;
					orderList.get(orderList.size() - 1).eye = newPattern.eye;
					orderList.get(orderList.size() - 1).blush = newPattern.blush;
					orderList.get(orderList.size() - 1).skinAlpha = newPattern.skinAlpha;
					orderList.get(orderList.size() - 1).position = newPattern.position;
					orderList.get(orderList.size() - 1).number = newPattern.number;
					
					// One more copy of the restored entry is pushed, marking it as the current
					// state.
					addNewStatePattern(-1, newPattern.number, false);
					
					
					faceView.setHairPosition(hairPosition);
					faceView.setBlushPosition(blushPosition);
					faceView.setFacePosition(facePosition);
					faceView.setEffectPosition(effectPosition);
				}
			});
		}
		setSeekBarProgress();
		btnRemoveAds = findViewById(R.id.btnRemoveAds);
		// Starts the in-app purchase only when the application holds a non-empty product list; if
		// ads are already hidden the button just goes away.
		btnRemoveAds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(IsAdsHidden())
					btnRemoveAds.setVisibility(View.GONE);
				else {
					List<ProductDetails> productDetailsInAppList = ((MyApplication) getApplication()).productDetailsInAppList;
					if(productDetailsInAppList != null && productDetailsInAppList.size() > 0)
						((MyApplication) getApplication()).buyInApp(FacialFeatureActivity.this);
				}
			}
		});

		if(IsAdsHidden())
			btnRemoveAds.setVisibility(View.GONE);
		RateUs.showLikeOurAppDialog(this);
	}
	
	/**
	 * When isCurrentState is true the top entry is what is shown, so undo needs an entry under it:
	 * [A, B] shows undo, [A] hides it. Otherwise any entry is enough. Redo shows whenever the redo
	 * list has entries.
	 */
	private void checkUndoRedo() {
		if(isCurrentState) {
			if(orderList.size() > 1)
				btnUndo.setVisibility(View.VISIBLE);
			else
				btnUndo.setVisibility(View.INVISIBLE);
		} else {
			if(orderList.size() > 0)
				btnUndo.setVisibility(View.VISIBLE);
			else
				btnUndo.setVisibility(View.INVISIBLE);
		}
		if(redoOrderList.size() == 0)
			btnRedo.setVisibility(View.INVISIBLE);
		else
			btnRedo.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showPromo();
	}

	/**
	 * The promo counter picks the path on the first onStart: at 2 it is lowered to 1 and the video
	 * placement is loaded, to be shown by loadListener; at any other value the placement is shown
	 * at once. Showing needs the use_admob_banner resource flag and ads not hidden.
	 */
	private void showPromo() {
		int displaysNumber = MarketingHelper.getPromoDisplaysNumber(this,
				isFirstTime);
		if (isFirstTime && displaysNumber == 2) {
			Log.d("test", "show promo");
			displaysNumber--;
			MarketingHelper.setPromoDisplaysNumber(getApplicationContext(),
					displaysNumber);
			if (isFirstTime && getResources().getBoolean(R.bool.use_admob_banner) && !IsAdsHidden()) {
                displayInterstitialAd("video");
			}
		} else if(isFirstTime && getResources().getBoolean(R.bool.use_admob_banner) && !IsAdsHidden()) {
			UnityAds.show(this, "video", new UnityAdsShowOptions(), null);
		}
		isFirstTime = false;
	}

	/**
	 * In MODE_EYEBROWS, a skin alpha of -1 becomes 127 and is written back so slider and view
	 * agree.
	 */
	private void setSeekBarProgress() {
		if(faceView.getMode() == FaceView.MODE_EYEBROWS) {
			int alpha = (int)faceView.getSkinAlpha();
			if(alpha == -1) {
				alpha = 127;	
			}
			faceView.setSkinAlpha(alpha);
			sbEyeBrowsErase.setProgress(alpha);
		} else if(faceView.getMode() == FaceView.MODE_LIPS){
			sbLipsAlpha.setProgress((int)faceView.getLipsAlpha());
		}
	}

	/**
	 * Fills list with the names of the files in the app's external assets/sd/<prefix> folder, with
	 * ".png" removed, in numeric order: 10.png, 2.png and 1.png give 1, 2, 10. Every name must
	 * parse as an int because the sort calls Integer.parseInt; a missing folder leaves the list
	 * empty.
	 */
	private void loadMasks(List<String> list, final String prefix) {
		list.clear();
		String folderPath = getExternalFilesDir(null).toString() + "/assets/sd/" + prefix;
		File folder = new File(folderPath);
		if(folder.exists()) {
			File[] files = folder.listFiles();
			for(int i=0; i < files.length; i++){
				list.add(files[i].getName().replace(".png", ""));
			}
		}

		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2));
			}
		
		});
	}

	/**
	 * Only loads the placement; loadListener shows it once loading ends. Any Throwable from the
	 * SDK is swallowed.
	 */
	public void displayInterstitialAd(final String placementId) {
		try {
			if (!IsAdsHidden()) {
				UnityAds.load(placementId, loadListener);
			}
		}
		catch (Throwable e){

		}
	}


	/**
	 * Selects entry value in the hair, eye or blush row; prefix picks the icon list and name list,
	 * with hair as the default. With isNewAction the redo list is cleared and, if recording is on,
	 * a new entry holding this index is pushed; during a full-pattern replay the index goes into
	 * the top entry instead.
	 */
	private void performMaskOnClick(int value, final String prefix, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();

		List<ImageView> ivMasks = ivMasksHair;
		List<String> list = hairMasks;

		if(prefix.equals(PREFIX_EYES)) {
			ivMasks = ivMasksEyes;
			list = eyesMasks;
		}

		if(prefix.equals(PREFIX_BLUSHES)) {
			ivMasks = ivMasksBlushes;
			list = this.blushesMasks;
		}
		
		int seq = value;		
		
        for(int i= 0; i < ivMasks.size(); i++) {
        	if(i != seq) {        		        		
        		// Drawable names here come from the icon's tag, which prepareMasks set to its list
        		// index: index 3 of the eye row looks for eyes_3_off, falls back to eyes_1_off,
        		// and keeps the old image when neither exists.
        		int id = getResources().getIdentifier(prefix +
        				Integer.parseInt(ivMasks.get(i).getTag().toString()) + "_off",
    			"drawable", getPackageName());
        		if(id == 0)
					id = getResources().getIdentifier(prefix + "1_off", "drawable", getPackageName());
        		if(id != 0)
        			ivMasks.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier(prefix +
        				Integer.parseInt(ivMasks.get(i).getTag().toString()) + "_on",
            	    	      "drawable", getPackageName());
         
        		if(id == 0)
        			id = getResources().getIdentifier(prefix + "1_on", "drawable", getPackageName());
        		if(id != 0)
        			ivMasks.get(i).setImageResource(id);
        	}
		}

		// list.get throws IndexOutOfBoundsException when seq is past the loaded files; the calls
		// from chooseBeatyPattern catch it.
		if(prefix.equals(PREFIX_HAIR)) {
			this.hairName = list.get(seq);
			RectF rect = getMaskBounds(hairName);
			
			if(debug) Log.d("AAA", "lastHairName = " + lastHairName);
			
			// Hair "0" is added first with the face points and bounds, then swapped for the chosen
			// file. The bounds rect goes with the swap only when no hair other than "0" was shown
			// before; later swaps pass null.
			faceView.addHair(getHairPath("0"), facePoints, rect);
			if(lastHairName != null && !lastHairName.equals("0")) {
				faceView.changeHair(getHairPath(this.hairName), null);
			}
			else {
				faceView.changeHair(getHairPath(this.hairName), rect);		
			}
			
			lastHairName = this.hairName;
			if(isEnableCreatePatternOrder)
			{
				if (isNewAction) {
					addNewStatePattern(-1, 0, false);
					orderList.get(orderList.size() - 1).hair = seq;
				} else if (isChooseFullPattern) {
					orderList.get(orderList.size() - 1).hair = seq;
				}
			}
		}

		if(prefix.equals(PREFIX_BLUSHES)) {
			this.blushName = this.blushesMasks.get(seq);
			RectF rect = getMaskBounds(blushName);
			
			if(debug) Log.d("AAA", "lastBlushName = " + lastBlushName);
			
			// As with hair, only the first blush other than "0", or the first after a revert, gets
			// its bounds rect.
			if(lastBlushName != null && !lastBlushName.equals("0"))
				faceView.changeBlush(getBlushPath(this.blushName), null);
			else
				faceView.changeBlush(getBlushPath(this.blushName), rect);
			
			lastBlushName = this.blushName;
			if(isEnableCreatePatternOrder)
			{
				if (isNewAction) {
					addNewStatePattern(-1, 0, false);
					orderList.get(orderList.size() - 1).blush = seq;
				} else if (isChooseFullPattern) {
					orderList.get(orderList.size() - 1).blush = seq;
				}
			}
		}

		if(prefix.equals(PREFIX_EYES)) {
			// Eyes load no file here; FaceView takes the raw index.
			faceView.changeEyePosition(value);
			if(isEnableCreatePatternOrder)
			{
				if (isNewAction) {
					addNewStatePattern(-1, 0, false);
					orderList.get(orderList.size() - 1).eye = seq;
				} else if (isChooseFullPattern) {
					orderList.get(orderList.size() - 1).eye = seq;
				}
			}
		}
		faceView.invalidate();
	}
	
	/**
	 * Builds one icon per loaded name for the hair, eye or blush row. The icon list is stored in
	 * its field before the early return, so the field is an empty list when the folder had no
	 * files. Each tag is the icon's index, which the shared listener passes to performMaskOnClick
	 * as a new action.
	 */
	private void prepareMasks(ViewGroup container, final String prefix) {
		List<ImageView> ivMasks = new ArrayList<ImageView>();
		List<String> names = new ArrayList<String>();
		
		if(prefix.equals(PREFIX_HAIR)) {
			this.ivMasksHair = ivMasks;
			names = hairMasks;
		}
		if(prefix.equals(PREFIX_EYES)) {
			this.ivMasksEyes = ivMasks;
			names = eyesMasks;
		}
		
		if(prefix.equals(PREFIX_BLUSHES)) {
			this.ivMasksBlushes = ivMasks;
			names = blushesMasks;
		}
		
		if(names.size() == 0) return;
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {								
				int seq = (Integer)v.getTag();
				performMaskOnClick(seq, prefix, true);
			}
		};
		for(int i=0;i<names.size();i++) {
			String name = names.get(i);

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				// Here the drawable name uses the file name, while later redraws use the index.
				int id = getResources().getIdentifier(prefix + name + "_off", "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier(prefix + "1_off", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier(prefix + name + "_on", "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier(prefix + "1_on", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			
			ivMasks.add(iv);
			

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}
	
	/**
	 * Pads to two digits for drawable names: 7 gives "07", 12 gives "12".
	 */
	private String addDigit(int mask) {    
	    if(mask < 10) 
	    	return "0" + mask;
	    else
	    	return mask + "";
	}

	/**
	 * Pushes a new entry onto orderList: a default one when the list is empty, otherwise a copy of
	 * the top entry's layer choices and skin alpha, with position not copied. It takes the given
	 * number when isNumber is true, else the next counter value, then marks the top as current and
	 * refreshes the buttons.
	 */
	private void addNewStatePattern(int pos, int number, boolean isNumber) {
		if(this.orderList.size() == 0) {
			this.orderList.add(new BeatyPattern());
			if (isNumber)
				orderList.get(orderList.size() - 1).number = number;
			else
				orderList.get(orderList.size() - 1).number = this.number++;
			if(debug) Log.d("UndoRedo", "add pattern f1 " + (this.orderList.get(this.orderList.size() - 1).number + 1) + "(hair " + orderList.get(orderList.size() - 1).hair + ")");
		} else {
			// The copy starts from the current top so a single-layer change keeps every other
			// layer's choice.
			BeatyPattern currentPattern =  this.orderList.get(this.orderList.size() - 1);
			BeatyPattern newPattern = new BeatyPattern();
			
			newPattern.lips = currentPattern.lips;
			newPattern.eyelashesShape = currentPattern.eyelashesShape;
			newPattern.eyeLashesColor = currentPattern.eyeLashesColor;
			newPattern.eyeBrows = currentPattern.eyeBrows;
			newPattern.eyeShadow = currentPattern.eyeShadow;
			newPattern.hair = currentPattern.hair;
			newPattern.eye = currentPattern.eye;
			newPattern.blush = currentPattern.blush;
			newPattern.skinAlpha = currentPattern.skinAlpha;
			
			this.orderList.add(newPattern);
			if (isNumber)
				orderList.get(orderList.size() - 1).number = number;
			else
				orderList.get(orderList.size() - 1).number = this.number++;
			if(debug) Log.d("UndoRedo", "add pattern f2 " + (this.orderList.get(this.orderList.size() - 1).number + 1) + "(hair " + orderList.get(orderList.size() - 1).hair + ")");
		}
		isCurrentState = true;
		checkUndoRedo();
	}

	/**
	 * Lights icon seq in the pattern row, looks up that pattern's values by index and applies them
	 * as one entry through chooseBeatyPattern. The values are returned so callers can set skin
	 * alpha, which chooseBeatyPattern does not apply.
	 */
	private BeatyPattern beatyPatternsOnClick(int seq, boolean isNumber) {
		
		for(int i= 0; i < ivMasksBeaty.size(); i++) {
        	if(i != seq) {
        		// Drawables are beaty_pattern_off_ or beaty_pattern_on_ plus the two-digit tag,
        		// such as beaty_pattern_on_05; a missing one keeps the old image.
        		int id = getResources().getIdentifier("beaty_pattern_off_" +
            	    addDigit((Integer)ivMasksBeaty.get(i).getTag()),
            	    "drawable", getPackageName());
        		if (id != 0)
        			ivMasksBeaty.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier("beaty_pattern_on_" + 
            	    addDigit((Integer)ivMasksBeaty.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksBeaty.get(i).setImageResource(id);
        	}
		}
		
		BeatyPattern patternValues = BeatyPattern.getBeatyByName(seq);
		chooseBeatyPattern(patternValues, seq, isNumber);
		return patternValues;
	}

	/**
	 * Builds 21 pattern icons tagged 0 to 20, all sharing one click listener.
	 */
	private void prepareBeatyPatterns(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<21;i++) {
			masks.add(i + "");
		}
		this.ivMasksBeaty = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				int seq = (Integer)v.getTag();
				// Set before applying so the replayed layer calls record into the entry
				// chooseBeatyPattern pushes; skin alpha is set on the view and slider first.
				isChooseFullPattern = true;
				BeatyPattern patternValues = BeatyPattern.getBeatyByName(seq);
				
				faceView.setSkinAlpha(patternValues.skinAlpha);
				sbEyeBrowsErase.setProgress(patternValues.skinAlpha);
				beatyPatternsOnClick(seq, false); 
			}
		};
		
		for(int i=0;i<masks.size();i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("beaty_pattern_off_" + addDigit(i), "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("beaty_pattern_on_" + addDigit(i), "drawable", getPackageName());
				
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksBeaty.add(iv);

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}
	
	/**
	 * Recording follows the same rules as performMaskOnClick: a new action clears redo and pushes
	 * an entry, a full-pattern replay writes into the top one.
	 */
	private void performLipsOnClick(int seq, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();
		
		for(int i= 0; i < ivMasksLips.size(); i++) {
        	if(i != seq) {
        		int id = getResources().getIdentifier("color_lips_off_" +
            	    addDigit((Integer)ivMasksLips.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksLips.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier("color_lips_on_" + 
            	    addDigit((Integer)ivMasksLips.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksLips.get(i).setImageResource(id);        		
        	}
		}
		
		// Index 0 turns lip coloring off; any other index takes a hex string from
		// Colors.getLipsColors, prefixed with "#" for Color.parseColor.
		if(seq > 0) {
			faceView.setEnableChangeLips(true);
			int color = Color.parseColor("#" + Colors.getLipsColors().get(seq));
			faceView.setLipsColor(color);
		} else {
			faceView.setEnableChangeLips(false);
		}
		if(isEnableCreatePatternOrder)
		{
			if (isNewAction) {
				addNewStatePattern(-1, 0, false);
				orderList.get(orderList.size() - 1).lips = seq;
			} else if (isChooseFullPattern) {
				orderList.get(orderList.size() - 1).lips = seq;
			}
		}
		faceView.invalidate();
	}
	
	/**
	 * Builds 55 lip swatches tagged 0 to 54, drawn from color_lips_off_ and color_lips_on_ with
	 * two-digit numbers.
	 */
	private void prepareLips(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<55;i++) {
			masks.add(i + "");
		}
		ivMasksLips = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int seq = (Integer)v.getTag();
				
				performLipsOnClick(seq, true);
			}
		};
		
		for(int i=0;i<masks.size();i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("color_lips_off_" + addDigit(i), "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("color_lips_on_" + addDigit(i), "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksLips.add(iv);

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}
	
	/**
	 * seq is a color index one less than the icon's tag, so icon i lights when i equals seq.
	 */
	private void performEyeLashesColorOnClick(int seq, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();
				
		for(int i= 0; i < ivMasksEyeLashesColor.size(); i++) {
        	if(i != seq) {
        		// Names come from the tag, so the icon for index 0 uses color_eyelashes_off_01 or
        		// color_eyelashes_on_01.
        		int id = getResources().getIdentifier("color_eyelashes_off_" + 
            	    addDigit((Integer)ivMasksEyeLashesColor.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeLashesColor.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier("color_eyelashes_on_" + 
            	    addDigit((Integer)ivMasksEyeLashesColor.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeLashesColor.get(i).setImageResource(id);            		
        	}
		}
				
		// Index 0 sets black lashes; any other index takes its color from
		// Colors.getEyeLashesColors.
		if(seq > 0) {
			int color = Color.parseColor("#" + Colors.getEyeLashesColors().get(seq));
			faceView.setEyelashesColor(color);
		} else {
			faceView.setEyelashesColor(Color.BLACK);
		}
		if(isEnableCreatePatternOrder)
		{
			if (isNewAction) {
				addNewStatePattern(-1, 0, false);
				orderList.get(orderList.size() - 1).eyeLashesColor = seq;
			} else if (isChooseFullPattern) {
				orderList.get(orderList.size() - 1).eyeLashesColor = seq;
			}
		}
		faceView.invalidate();
	}
	
	/**
	 * Builds 20 color icons whose tags run from 1 to 20, so drawable numbering starts at 01.
	 */
	private void prepareEyelashesColors(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<20;i++) {
			masks.add(i + "");
		}
		ivMasksEyeLashesColor = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tags start at 1, color indexes at 0
				int seq = (Integer)v.getTag() - 1;
				
				performEyeLashesColorOnClick(seq, true);
			}
		};
		
		for(int i=0;i<masks.size();i++) {
			// Tag and drawable number are shifted by one from the icon's index.
			final int j = i + 1;
							
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("color_eyelashes_off_" + addDigit(j), "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("color_eyelashes_on_" + addDigit(j), "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksEyeLashesColor.add(iv);

			iv.setTag(j);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}	
	
	/**
	 * Icon drawables fall back to eyelashes_off_1 or eyelashes_on_1 when the padded name is
	 * missing.
	 */
	private void performEyeLashesShapesOnClick(int seq, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();
				
		for(int i= 0; i < ivMasksEyeLashesShapes.size(); i++) {
        	if(i != seq) {
        		int id = getResources().getIdentifier("eyelashes_off_" +
            	    addDigit((Integer)ivMasksEyeLashesShapes.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id == 0)
        			id = getResources().getIdentifier("eyelashes_off_1", "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeLashesShapes.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier("eyelashes_on_" + 
            	    addDigit((Integer)ivMasksEyeLashesShapes.get(i).getTag()),
            	    "drawable", getPackageName());
        		if(id == 0)
        			id = getResources().getIdentifier("eyelashes_on_1", "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeLashesShapes.get(i).setImageResource(id);          		
        	}
		}
				
		// Any index above 0 loads eyelash_<tag>_left and eyelash_<tag>_right, tag unpadded, and
		// shows the color row; a name with no drawable gives id 0.
		if(seq > 0) {
			int leftId = getResources().getIdentifier("eyelash_" + ivMasksEyeLashesShapes.get(seq).getTag() + "_left", "drawable", getPackageName());
			int rightId = getResources().getIdentifier("eyelash_" + ivMasksEyeLashesShapes.get(seq).getTag() + "_right", "drawable", getPackageName());
						
			showPanel(this.scrollEyeLashesContainerColors);							
			
			faceView.setEyelashes(leftId, rightId);
		} else {
			// Index 0 removes the eyelashes and collapses the color row so it takes no space.
			collapsePanel(this.scrollEyeLashesContainerColors);
			
			faceView.setEyelashes(0, 0);
		}
		if(isEnableCreatePatternOrder)
		{
			if (isNewAction) {
				addNewStatePattern(-1, 0, false);
				orderList.get(orderList.size() - 1).eyelashesShape = seq;
			} else if (isChooseFullPattern) {
				orderList.get(orderList.size() - 1).eyelashesShape = seq;
			}
		}
		faceView.invalidate();
	}
	
	/**
	 * Builds 21 shape icons tagged 0 to 20.
	 */
	private void prepareEyeLashesShapes(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<21;i++) {
			masks.add(i + "");
		}
		ivMasksEyeLashesShapes = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int seq = (Integer)v.getTag();
				
				performEyeLashesShapesOnClick(seq, true);
			}
		};
		
		for(int i=0;i<masks.size();i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("eyelashes_off_" + addDigit(i), "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier("eyelashes_off_1", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("eyelashes_on_" + addDigit(i), "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier("eyelashes_on_1", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksEyeLashesShapes.add(iv);

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}
	
	/**
	 * Eyebrow icons and layers use unpadded names: tag 4 gives eyebrows_4_on and eyebrow_4_left or
	 * eyebrow_4_right.
	 */
	private void performEyeBrowsOnClick(int seq, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();
	    				
		for(int i= 0; i < ivMasksEyeBrows.size(); i++) {
        	if(i != seq) {
        		int id = getResources().getIdentifier("eyebrows_" +
             	    ivMasksEyeBrows.get(i).getTag() + "_off",
             	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeBrows.get(i).setImageResource(id);
        	} else {        		
        		int id = getResources().getIdentifier("eyebrows_" + 
             	    ivMasksEyeBrows.get(i).getTag() + "_on",
             	    "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeBrows.get(i).setImageResource(id);        		
        	}
		}
				
		// Index 0 clears both sides with id 0.
		if(seq > 0) {
			int leftId = getResources().getIdentifier("eyebrow_" + ivMasksEyeBrows.get(seq).getTag() + "_left",
					"drawable", getPackageName());
			int rightId = getResources().getIdentifier("eyebrow_" + ivMasksEyeBrows.get(seq).getTag() + "_right",
					"drawable", getPackageName());			
			faceView.setEyebrows(leftId, rightId);
		} else {
			faceView.setEyebrows(0, 0);
		}
		if(isEnableCreatePatternOrder)
		{
			if (isNewAction) {
				addNewStatePattern(-1, 0, false);
				orderList.get(orderList.size() - 1).eyeBrows = seq;
			} else if (isChooseFullPattern) {
				orderList.get(orderList.size() - 1).eyeBrows = seq;
			}
		}		
		faceView.invalidate();
	}
	
	/**
	 * Builds 26 eyebrow icons tagged 0 to 25.
	 */
	private void prepareEyeBrows(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<26;i++) {
			masks.add(i + "");
		}
		ivMasksEyeBrows = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				int seq = (Integer)v.getTag();
				
				performEyeBrowsOnClick(seq, true);
			}
		};
		
		for(int i=0;i<masks.size();i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("eyebrows_" + i + "_off", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("eyebrows_" + i + "_on", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksEyeBrows.add(iv);

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}
	
	/**
	 * Icons use padded names such as eyeshadow_stickers_on_03 with a fallback to 01, while the
	 * layer drawables use the unpadded tag, as in eyeshadow_3_left.
	 */
	private void performEyeShadowsOnClick(int seq, boolean isNewAction) {
		if(isNewAction)
			redoOrderList.clear();
		        
		for(int i= 0; i < ivMasksEyeShadows.size(); i++) {
        	if(i != seq) {
        		int id = getResources().getIdentifier("eyeshadow_stickers_off_" +
             	    addDigit((Integer)ivMasksEyeShadows.get(i).getTag()),
             	    "drawable", getPackageName());
        		if(id == 0)
        			id = getResources().getIdentifier("eyeshadow_stickers_off_01", "drawable", getPackageName());
        		if(id != 0)
        			ivMasksEyeShadows.get(i).setImageResource(id);
        	} else {
        		int id = getResources().getIdentifier("eyeshadow_stickers_on_" + 
             	    addDigit((Integer)ivMasksEyeShadows.get(i).getTag()),
             	    "drawable", getPackageName());
        		if(id == 0)
        			id = getResources().getIdentifier("eyeshadow_stickers_on_01", "drawable", getPackageName());        		
        		
        		if(id != 0)        			
        			ivMasksEyeShadows.get(i).setImageResource(id);        		
        	}
		}
				
		// Index 0 clears both sides.
		if(seq > 0) {
			int leftId = getResources().getIdentifier("eyeshadow_" + ivMasksEyeShadows.get(seq).getTag() + "_left",
					"drawable", getPackageName());
			int rightId = getResources().getIdentifier("eyeshadow_" + ivMasksEyeShadows.get(seq).getTag() + "_right",
					"drawable", getPackageName());			
			faceView.setEyeshadows(leftId, rightId);
		} else {
			faceView.setEyeshadows(0, 0);
		}
		if(isEnableCreatePatternOrder)
		{
			if (isNewAction) {
				addNewStatePattern(-1, 0, false);
				orderList.get(orderList.size() - 1).eyeShadow = seq;
			} else if (isChooseFullPattern) {
				orderList.get(orderList.size() - 1).eyeShadow = seq;
			}
		}
		faceView.invalidate();
	}
	
	/**
	 * Builds 21 eyeshadow icons tagged 0 to 20.
	 */
	private void prepareEyeShadows(ViewGroup container) {
		List<String> masks = new ArrayList<String>();
		for(int i =0;i<21;i++) {
			masks.add(i + "");
		}
		ivMasksEyeShadows = new ArrayList<ImageView>();
		
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				int seq = (Integer)v.getTag();
				
				performEyeShadowsOnClick(seq, true);
			}
		};
		
		for(int i=0;i<masks.size();i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(llp);
			if(i != 0) {
				int id = getResources().getIdentifier("eyeshadow_stickers_off_" + addDigit(i), "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier("eyeshadow_stickers_off_01", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			} else {
				int id = getResources().getIdentifier("eyeshadow_stickers_on_" + addDigit(i), "drawable", getPackageName());
				if(id == 0)
					id = getResources().getIdentifier("eyeshadow_stickers_on_01", "drawable", getPackageName());
				if(id != 0)
					iv.setImageResource(id);
			}
			ivMasksEyeShadows.add(iv);

			iv.setTag(i);
			iv.setOnClickListener(l);
			container.addView(iv);
		}
	}

    /**
     * Applies a whole look. With recording on it first pushes an entry, numbered from
     * patternValues when isNumber is true, then runs every layer call as a non-new action, which
     * keeps the redo list and writes into that entry only while isChooseFullPattern is set.
     * Afterwards it stamps position on the top entry and resets both flags. Skin alpha is not
     * applied here.
     */
    private void chooseBeatyPattern(BeatyPattern patternValues, int position, boolean isNumber) {
        if(isEnableCreatePatternOrder) {
            addNewStatePattern(position, patternValues.number, isNumber);
        }
        
        // apply all changes by tags (position)
        performLipsOnClick(patternValues.lips, false);
        performEyeLashesShapesOnClick(patternValues.eyelashesShape, false);
        performEyeLashesColorOnClick(patternValues.eyeLashesColor, false);
        performEyeBrowsOnClick(patternValues.eyeBrows, false);
        performEyeShadowsOnClick(patternValues.eyeShadow, false);
        // list.get(seq) in performMaskOnClick throws once the index passes the hair or blush files
        // that were loaded. Each of these three calls has its own try, so one that throws keeps
        // its previous layer and skips neither of the others; the entry still gets its position
        // below.
        try {
        performMaskOnClick(patternValues.hair, PREFIX_HAIR, false);
        } catch(Exception e) {}
        Log.d("AAA", "pattern chooseBeatyPattern hair = " + patternValues.hair);
        try {
        performMaskOnClick(patternValues.eye, PREFIX_EYES, false);
        } catch(Exception e) {}
        try {
        performMaskOnClick(patternValues.blush, PREFIX_BLUSHES, false);
        } catch(Exception e) {}

        
        // The top is the entry pushed above, or with recording off the entry redo put back.
        BeatyPattern newPattern =  this.orderList.get(this.orderList.size() - 1);
        newPattern.position = position;
        Log.d("AAA", "pattern chooseBeatyPattern newPattern.hair = " + newPattern.hair);
        
        // Both flags are reset here, so a redo or replay affects only this one call.
        isEnableCreatePatternOrder = true;
        isChooseFullPattern = false;
        checkUndoRedo();
    }

	/**
	 * Makes v visible and plays the showbar animation; an already visible panel is left alone, so
	 * a repeat tap does not restart it.
	 */
	public void showPanel(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.showbar);
			v.setVisibility(View.VISIBLE);
			v.startAnimation(bottomUp);
		}
	}

	/**
	 * INVISIBLE keeps the panel's layout space; collapsePanel uses GONE to free it.
	 */
	public void hidePanel(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.hidebar);
			v.startAnimation(bottomUp);
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Used for the eyelash color row so it takes no space while no shape is chosen.
	 */
	public void collapsePanel(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.hidebar);
			v.startAnimation(bottomUp);
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ads are hidden when the app of the day is unlocked, when the show_ads resource is false, or
	 * when the package name contains "full"; the checks run in that order and stop at the first
	 * true.
	 */
	public boolean IsAdsHidden()
	{
		if(SplashActivity.getAppOfTheDayUnlocked(getApplicationContext()))
			return true;

		if(!getResources().getBoolean(R.bool.show_ads))
			return true;

		return isFullVersion();
	}

	private boolean isFullVersion() {
		return getPackageName().contains("full");
	}

	/**
	 * Copies a raw resource to a file in 4 KB chunks. An IOException shows a toast and sets error;
	 * both streams are closed either way.
	 */
	private void putDataFileInLocalDir(int rawResID, File newFile){
        try (InputStream is = this.getResources().openRawResource(rawResID);
			FileOutputStream os = new FileOutputStream(newFile)) {
	        byte[] data = new byte[4096];
	        int bytesRead;
	        // read returns -1 at end of stream; only the bytes read are written, so the last
	        // partial chunk is not padded.
	        while ((bytesRead = is.read(data)) != -1){
	        	os.write(data, 0, bytesRead);
	        }		        	
		} catch (IOException e) {
			Log.e(TAG, "Error on putDataFileInLocalDir: " + e.toString());
			
			Toast.makeText(this, "Error on read/write face-detection files!", Toast.LENGTH_LONG).show();
			error = true;
		}
	}

	@Override
	protected void onDestroy() {
		// mImage may already be null if goBack recycled it.
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
		
		if(faceView != null) {
			faceView.unloadAll();
		}
		// Work already handed to the worker still runs; the thread ends after it.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Each resume re-registers the purchase callback that shows or hides the remove-ads button,
	 * and reruns detection unless a cascade copy failed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) getApplication()).setOnPurchaseUpdated(new MyApplication.OnPurchaseUpdated() {
			@Override
			public void update() {
				if(btnRemoveAds != null) {
					if(IsAdsHidden())
						btnRemoveAds.setVisibility(View.GONE);
					else
						btnRemoveAds.setVisibility(View.VISIBLE);
				}
			}
		});
		((MyApplication) getApplication()).runOnResume();
		Log.d("SaveRestore", "onResume");
		active = true;
		// Because onPause always sets needRestore, detection after a return replays the saved look
		// instead of picking a random one.
		if (!error) {
			Log.d("SaveRestore", "error = false start processing");
			processing();
		}
		else {
			Log.d("SaveRestore", "error = true cannot start processing");
		}
	}
	
	/**
	 * Saves the top orderList entry, or a default one when the list is empty, with the four layer
	 * positions in "saved_pattern". Each position is stored as five floats, so FaceView must
	 * return arrays of at least five entries.
	 */
	@Override
	public void onPause() {
		active = false;
		Log.d("SaveRestore", "onPause");
		BeatyPattern newPattern = new BeatyPattern();
		if (orderList.size() != 0)
			newPattern = orderList.get(orderList.size() - 1);

		SharedPreferences sPref = getSharedPreferences("saved_pattern", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt("lips", newPattern.lips);
		ed.putInt("eyelashesShape", newPattern.eyelashesShape);
		ed.putInt("eyeLashesColor", newPattern.eyeLashesColor);
		ed.putInt("eyeBrows", newPattern.eyeBrows);
		ed.putInt("eyeShadow", newPattern.eyeShadow);
		ed.putInt("hair", newPattern.hair);
		ed.putInt("eye", newPattern.eye);
		ed.putInt("blush", newPattern.blush);
		ed.putInt("skinAlpha", newPattern.skinAlpha);
		float[] hairPosition = faceView.getHairPosition();
		float[] blushPosition = faceView.getBlushPosition();
		float[] facePosition = faceView.getFacePosition();
		float[] effectPosition = faceView.getEffectPosition();
        // A missing position is stored as 0, 0, 1, 1, 0.
        if (hairPosition == null) {
            hairPosition = new float[]{0,0,1,1,0};
        }
        if (blushPosition == null) {
            blushPosition = new float[]{0,0,1,1,0};
        }
        if (facePosition == null) {
            facePosition = new float[]{0,0,1,1,0};
        }
        if (effectPosition == null) {
            effectPosition = new float[]{0,0,1,1,0};
        }
		ed.putFloat("hairPosition0", hairPosition[0]);
		ed.putFloat("hairPosition1", hairPosition[1]);
		ed.putFloat("hairPosition2", hairPosition[2]);
		ed.putFloat("hairPosition3", hairPosition[3]);
		ed.putFloat("hairPosition4", hairPosition[4]);
		ed.putFloat("blushPosition0", blushPosition[0]);
		ed.putFloat("blushPosition1", blushPosition[1]);
		ed.putFloat("blushPosition2", blushPosition[2]);
		ed.putFloat("blushPosition3", blushPosition[3]);
		ed.putFloat("blushPosition4", blushPosition[4]);
		ed.putFloat("facePosition0", facePosition[0]);
		ed.putFloat("facePosition1", facePosition[1]);
		ed.putFloat("facePosition2", facePosition[2]);
		ed.putFloat("facePosition3", facePosition[3]);
		ed.putFloat("facePosition4", facePosition[4]);
		ed.putFloat("effectPosition0", effectPosition[0]);
		ed.putFloat("effectPosition1", effectPosition[1]);
		ed.putFloat("effectPosition2", effectPosition[2]);
		ed.putFloat("effectPosition3", effectPosition[3]);
		ed.putFloat("effectPosition4", effectPosition[4]);
		// needRestore tells the next ProcessingTask result to replay these values; commit writes
		// them synchronously before the pause goes on.
		ed.putBoolean("needRestore", true);
        ed.commit();
        
		super.onPause();
	}
	
	private RectF getMaskBounds(String mask) {
		int id = getResources().getIdentifier("bounds_" + mask, "string", getPackageName());
		
		if(id != 0) {
			RectF rect = new RectF();
			String s = getString(id);
			String[] params = s.split(";");
			if(params.length < 4) return null;
																											
			rect.left = Float.parseFloat(params[0]);
			rect.top = Float.parseFloat(params[1]);
			rect.right = Float.parseFloat(params[2]);
			rect.bottom = Float.parseFloat(params[3]);
									
			return rect;
		}
		// With no bounds resource for the mask, a fixed default rect is used.
		RectF rect = new RectF();
		rect.left = 347;
		rect.top = 300;
		rect.right = 500;
		rect.bottom = 520;
		
		return rect;
	}
	
	/**
	 * Hair images sit in the same external assets/sd/masks folder that loadMasks lists for the
	 * hair row.
	 */
	private String getHairPath(String mask) {
		return getExternalFilesDir(null).toString() + "/assets/sd/masks/" + mask + ".png";
	}
	
	/**
	 * Blush images sit in the same external assets/sd/blushes folder that loadMasks lists for the
	 * blush row.
	 */
	private String getBlushPath(String mask) {
		return getExternalFilesDir(null).toString() + "/assets/sd/blushes/" + mask + ".png";
	}
	
	/**
	 * Starts detection only when no ProcessingTask is running, since pd stays set from its
	 * onPreExecute until its onPostExecute.
	 */
	private void processing() {
		if(pd == null) {
			final ProcessingTask processingTask = new ProcessingTask();
			processingTask.onPreExecute();
			executor.execute(new Runnable() {
				public void run() {
					processingTask.doInBackground();
					handler.post(new Runnable() {
						public void run() {
							processingTask.onPostExecute(null);
						}
					});
				}
			});
		}
	}	
	
	/**
	 * Finishes without opening the camera preview, unlike the back key.
	 */
	public void goBack(View v) {
    	if(mImage != null) {
			mImage.recycle();
			mImage = null;
		}    	
    	
    	this.finish();
    }
		
	/**
	 * Reads the EXIF orientation in degrees, 0 when it cannot be read, decodes a thumbnail bounded
	 * by 2000 by 2000 through Utils, rotates it and gives FaceView the path and orientation. An
	 * exception or out-of-memory error shows a toast; if it came before mImage was set, detection
	 * is skipped later.
	 */
	void Initialize() {
		try	{
			int orientation = 0;
			try {
				ExifInterface exif = new ExifInterface(imgFacePath);
				orientation = Utils.exifToDegrees(
						exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL));

			} catch (IOException e) {
				e.printStackTrace();
			}

		    mImage = Utils.getThumbnailFromPath(imgFacePath, 2000, 2000);
		    
		    mImage = Utils.rotateBitmap(mImage, orientation);
		    
		    faceView.addFace(imgFacePath, orientation);
		    faceView.invalidate();
		    
	    }
		catch (Exception exc)
		{
			Toast.makeText(this, "Error on initialization", Toast.LENGTH_LONG).show();
			Log.e(TAG, "On Initialize:" + exc.toString());
		}
		catch (OutOfMemoryError oom)
		{
			Toast.makeText(this, "Not enough memory", Toast.LENGTH_LONG).show();
			Log.e(TAG, "On Initialize:" + oom.toString());
		}
	}
	
	/**
	 * super finishes this activity; the camera preview is started after it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, CameraPreviewActivity.class));
		finish();
	}
	
	/**
	 * Returns to MODE_NONE and the top menu. Only the first open sub-panel found is hidden, and the
	 * result tells whether one was.
	 */
	private boolean goToTopMenu() {		
		faceView.setMode(FaceView.MODE_NONE);
		setSeekBarProgress();
		if (scrollMenuContainer.getVisibility() != View.VISIBLE)
			showPanel(scrollMenuContainer);
		
		if(scrollEyesContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollEyesContainer);
			return true;
		} else if(scrollEyeLashesContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollEyeLashesContainer);
			return true;
		} else if(scrollEyeBrowsContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollEyeBrowsContainer);
			return true;
		} else if(scrollEyeShadowsContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollEyeShadowsContainer);
			return true;
		} else if(scrollLipsContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollLipsContainer);
			return true;
		} else if(scrollBeatyContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollBeatyContainer);
			return true;
		} else if(scrollMasksContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollMasksContainer);
			return true;			
		} else if(scrollBlushesContainer.getVisibility() == View.VISIBLE) {				
			hidePanel(scrollBlushesContainer);
			return true;
		}			
		
		
		return false;
	}
	
	/**
	 * When back closed a sub-panel, super is skipped so the press goes no further than closing it;
	 * otherwise the key is handled as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {			
			if(this.goToTopMenu())
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
 
	/**
	 * Gives the activity inside anonymous classes, where this is the listener.
	 */
	private Activity self()
	{
		return this;
	}

    /**
     * Writes the bitmap drawn in onPreExecute to outputPath as a JPEG, then by mode reports a
     * save, opens the share sheet, or hands the file and the current look to
     * ChooseProcessingActivity. Callers run its three steps by hand on the executor and handler
     * instead of calling execute.
     */
    public class SaveTask extends AsyncTask<Void, Integer, Void> {

		public static final int SAVE_MODE_SAVE = 0;
		public static final int SAVE_MODE_SHARE = 1;
		public static final int SAVE_MODE_EDIT = 2;

		private int mode;
		/**
		 * Each task gets a fresh file name from Utils in the photo folder; edit mode replaces it
		 * with a ".facial" jpeg name.
		 */
		private String outputPath = Utils.getFullFileName(self(), getApplicationContext().getString(R.string.photoFolder), "jpg");
		private Bitmap mutableBitmap;
		private boolean failed = false;

		public SaveTask(int mode) {
			this.mode = mode;


			if(mode == SAVE_MODE_EDIT) {
				outputPath = Utils.getFullFileName(self(), getApplicationContext().getString(R.string.photoFolder), ".facial", "jpeg");
			}

		}

		@Override
		protected void onPreExecute () {
			// The saved image is what FaceView draws at its current on-screen size, drawn here on
			// the main thread at the tap; the worker only writes it.
			mutableBitmap = Bitmap.createBitmap(faceView.getWidth(), faceView.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mutableBitmap);

			faceView.draw(canvas);
		}

		@Override
		protected Void doInBackground(Void... params) {
		 	try{

	            FileOutputStream out = new FileOutputStream(outputPath);
	            // compress returning false counts as a failure; 100 is the highest JPEG quality.
	            failed = !mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            out.flush();
	            out.close();
	            
	            // The bitmap is recycled once written; it is not used again after this step.
	            if (mutableBitmap != null && !mutableBitmap.isRecycled()) {
					mutableBitmap.recycle();
					mutableBitmap = null;
				}
            
	 		}
		 	catch(FileNotFoundException exc)
		 	{
		 		exc.printStackTrace();
		 		failed = true;
		 	}
		 	catch(IOException exc)
		 	{
		 		exc.printStackTrace();
		 		failed = true;
		 	}
			return null;
		}
		
		@Override  
	    protected void onPostExecute(Void result) {
			// A file that could not be written is neither reported saved nor shared nor edited.
			if(failed) {
				Toast.makeText(getApplicationContext(), "Error on saving", Toast.LENGTH_LONG).show();
				return;
			}
            // Asks the media scanner to index the written file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
			if(mode == SAVE_MODE_SHARE) {
				share(outputPath);
			}
			else if(mode == SAVE_MODE_EDIT) {
				Intent intent = new Intent(self(), ChooseProcessingActivity.class);
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.parse(outputPath));

				List<Uri> uris_original = new ArrayList<Uri>();
				uris_original.add(Uri.parse(originalFileNames.get(0)));

				// The edited file and the original photo go as one-element Uri arrays parsed from
				// plain paths.
				intent.putExtra("uris", uris.toArray(new Uri[1]));
				intent.putExtra("start_from_camera", true);
				intent.putExtra("uris_original", uris_original.toArray(new Uri[1]));

				// With at least one entry, the current look and the four layer positions go in the
				// pattern bundle that onCreate reads, and needRestore is set to false.
				if(orderList.size() > 0) {
					BeatyPattern lastPattern = orderList.get(orderList.size() - 1);
					Bundle bundle = new Bundle();
					bundle.putInt("lips", lastPattern.lips);
					bundle.putInt("eyelashesShape", lastPattern.eyelashesShape);
					bundle.putInt("eyeLashesColor", lastPattern.eyeLashesColor);
					bundle.putInt("eyeBrows", lastPattern.eyeBrows);
					bundle.putInt("eyeShadow", lastPattern.eyeShadow);
					bundle.putInt("hair", lastPattern.hair);
					bundle.putInt("eye", lastPattern.eye);
					bundle.putInt("blush", lastPattern.blush);
					bundle.putInt("skinAlpha", lastPattern.skinAlpha);
					float[] hairPosition = faceView.getHairPosition();
					float[] blushPosition = faceView.getBlushPosition();
					float[] facePosition = faceView.getFacePosition();
					float[] effectPosition = faceView.getEffectPosition();
					bundle.putFloatArray("hairPosition", hairPosition);
					bundle.putFloatArray("blushPosition", blushPosition);
					bundle.putFloatArray("facePosition", facePosition);
					bundle.putFloatArray("effectPosition", effectPosition);
					intent.putExtra("pattern", bundle);
					SharedPreferences sPref = getSharedPreferences("saved_pattern", MODE_PRIVATE);
					SharedPreferences.Editor ed = sPref.edit();
					ed.putBoolean("needRestore", false);
					ed.commit();
				}
				faceView.unloadAll();
				startActivity(intent);
				finish();
			}
			else {
		        Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();

				// From Android 10 on, the file is also copied into MediaStore and the scan is
				// requested for the new content Uri, with a failed copy only printed; earlier
				// versions request a second scan of the file itself.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					try {
						Uri uri = copyBitmap(self(), outputPath);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
    }
    
    /**
     * Runs landmark detection on imgFacePath, rotating the image first when its EXIF says so. Its
     * result either sends the photo to ChooseProcessingActivity or sets up FaceView and applies a
     * saved or random look.
     */
    public class ProcessingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute () {
			if(pd == null) {				
				pd = ProgressDialog.show(self(), null, getString(R.string.processing));
			}			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Detection is skipped when Initialize could not decode the photo; facePoints then
			// keeps its earlier value, null on the first run, which onPostExecute treats as no
			// face.
			if (mImage!=null) {				
				int orientation = 0;
				try {
					ExifInterface exif = new ExifInterface(imgFacePath);
					orientation = Utils.exifToDegrees(
							exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL));

				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(orientation == 0) {
					facePoints = FindFaceLandmarks(imgFacePath);
				} else {
					// bake the EXIF rotation into a copy before landmark detection
					try {
						Bitmap originalBitmap = BitmapFactory.decodeFile(imgFacePath, new BitmapFactory.Options());
						Bitmap bmp = Utils.rotateBitmap(originalBitmap, orientation);
						// The picked image stays as it is; imgFacePath moves to the rotated copy.
						// Bitmap.compress writes no EXIF, so later orientation reads of it give 0.
						String rotatedPath = getRotatedFileName();
						FileOutputStream out = new FileOutputStream(rotatedPath);
					    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					    out.flush();
					    out.close();
					    imgFacePath = rotatedPath;
					    if (bmp != null && !bmp.isRecycled()) {
					    	bmp.recycle();
					    	bmp = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// If writing the rotated copy failed, imgFacePath still names the original and
					// detection runs on it unrotated.
					facePoints = FindFaceLandmarks(imgFacePath);
				}
			}
			
		    return null;
		}
				
		@Override  
	    protected void onPostExecute(Void result) {
			// Any exception from dismissing the dialog is ignored.
			try {
			      pd.dismiss();
			      pd = null;
			}
			catch (Exception exc) {}
			
			// A null result, or a first pair of -1, -2 or -3, sends the photo at its possibly
			// rotated path to ChooseProcessingActivity and ends this editor; the three codes are
			// handled alike.
			if(facePoints == null) {
				Intent intent = new Intent(self(), ChooseProcessingActivity.class);
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.parse(imgFacePath));
				intent.putExtra("uris", uris.toArray(new Uri[1]));
				startActivity(intent);
				finish();
	        }
			else if(facePoints[0] == -1 && facePoints[1] == -1) {
				Intent intent = new Intent(self(), ChooseProcessingActivity.class);
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.parse(imgFacePath));
				intent.putExtra("uris", uris.toArray(new Uri[1]));
				startActivity(intent);
				finish();
	        }
			else if(facePoints[0] == -2 && facePoints[1] == -2) {
				Intent intent = new Intent(self(), ChooseProcessingActivity.class);
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.parse(imgFacePath));
				intent.putExtra("uris", uris.toArray(new Uri[1]));
				startActivity(intent);
				finish();
	        }
			else if(facePoints[0] == -3 && facePoints[1] == -3) {
				Intent intent = new Intent(self(), ChooseProcessingActivity.class);
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.parse(imgFacePath));
				intent.putExtra("uris", uris.toArray(new Uri[1]));
				startActivity(intent);
				finish();				
	        } else {
				// Read again because imgFacePath may have moved to the rotated copy during detection.
				int orientation = 0;
				try {
					ExifInterface exif = new ExifInterface(imgFacePath);
					orientation = Utils.exifToDegrees(
							exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL));

				} catch (IOException e) {
					e.printStackTrace();
				}

				// The face is added again with the path that detection used.
				faceView.addFace(imgFacePath, orientation);
				SharedPreferences sPref = getSharedPreferences("saved_pattern", MODE_PRIVATE);
				// Missing keys read as 0, so a partly written set replays defaults for those
				// fields.
				if (sPref.getBoolean("needRestore", false)) {
					faceView.post(new Runnable() {
						@Override
						public void run() {
							BeatyPattern newPattern = new BeatyPattern();
							newPattern.lips = sPref.getInt("lips", 0);
							newPattern.eyelashesShape = sPref.getInt("eyelashesShape", 0);
							newPattern.eyeLashesColor = sPref.getInt("eyeLashesColor", 0);
							newPattern.eyeBrows = sPref.getInt("eyeBrows", 0);
							newPattern.eyeShadow = sPref.getInt("eyeShadow", 0);
							newPattern.hair = sPref.getInt("hair", 0);
							newPattern.eye = sPref.getInt("eye", 0);
							newPattern.blush = sPref.getInt("blush", 0);
							newPattern.skinAlpha = sPref.getInt("skinAlpha", 0);

							float[] hairPosition = new float[5];
							hairPosition[0] = sPref.getFloat("hairPosition0", 0f);
							hairPosition[1] = sPref.getFloat("hairPosition1", 0f);
							hairPosition[2] = sPref.getFloat("hairPosition2", 0f);
							hairPosition[3] = sPref.getFloat("hairPosition3", 0f);
							hairPosition[4] = sPref.getFloat("hairPosition4", 0f);
							float[] blushPosition = new float[5];
							blushPosition[0] = sPref.getFloat("blushPosition0", 0f);
							blushPosition[1] = sPref.getFloat("blushPosition1", 0f);
							blushPosition[2] = sPref.getFloat("blushPosition2", 0f);
							blushPosition[3] = sPref.getFloat("blushPosition3", 0f);
							blushPosition[4] = sPref.getFloat("blushPosition4", 0f);
							float[] facePosition = new float[5];
							facePosition[0] = sPref.getFloat("facePosition0", 0f);
							facePosition[1] = sPref.getFloat("facePosition1", 0f);
							facePosition[2] = sPref.getFloat("facePosition2", 0f);
							facePosition[3] = sPref.getFloat("facePosition3", 0f);
							facePosition[4] = sPref.getFloat("facePosition4", 0f);
							float[] effectPosition = new float[5];
							effectPosition[0] = sPref.getFloat("effectPosition0", 0f);
							effectPosition[1] = sPref.getFloat("effectPosition1", 0f);
							effectPosition[2] = sPref.getFloat("effectPosition2", 0f);
							effectPosition[3] = sPref.getFloat("effectPosition3", 0f);
							effectPosition[4] = sPref.getFloat("effectPosition4", 0f);

							// Same replay as for a pattern bundle in onCreate: push a base entry,
							// apply the look, copy its values onto the top entry by hand, push one
							// more copy, then restore the positions.
							addNewStatePattern(-1, newPattern.number, false);
							Log.d("SaveRestore", "restore beaty pattern");
							chooseBeatyPattern(newPattern, -1, false);

							faceView.setSkinAlpha(newPattern.skinAlpha);
							sbEyeBrowsErase.setProgress(newPattern.skinAlpha);

							orderList.get(orderList.size() - 1).lips = newPattern.lips;
							orderList.get(orderList.size() - 1).eyelashesShape = newPattern.eyelashesShape;
							orderList.get(orderList.size() - 1).eyeLashesColor = newPattern.eyeLashesColor;
							orderList.get(orderList.size() - 1).eyeBrows = newPattern.eyeBrows;
							orderList.get(orderList.size() - 1).eyeShadow = newPattern.eyeShadow;
							orderList.get(orderList.size() - 1).hair = newPattern.hair;
							orderList.get(orderList.size() - 1).eye = newPattern.eye;
							orderList.get(orderList.size() - 1).blush = newPattern.blush;
							orderList.get(orderList.size() - 1).skinAlpha = newPattern.skinAlpha;
							orderList.get(orderList.size() - 1).position = newPattern.position;
							orderList.get(orderList.size() - 1).number = newPattern.number;
							addNewStatePattern(-1, newPattern.number, false);
							Log.d("SaveRestore", "set positions");

							faceView.setHairPosition(hairPosition);
							faceView.setBlushPosition(blushPosition);
							faceView.setFacePosition(facePosition);
							faceView.setEffectPosition(effectPosition);
						}
					});
				} else {
					// Without saved state, hair "0" is added with the bounds looked up for
					// hairName, null until a hair was chosen.
					RectF rect = getMaskBounds(hairName);
					faceView.addHair(getHairPath("0"), facePoints, rect);

					Random rnd = new Random();
					isEnableCreatePatternOrder = true;

					// nextInt(19) yields 0 to 18, so masknum runs from 1 to 19 and patterns 0 and
					// 20 are never picked.
					int masknum = rnd.nextInt(19) + 1;
					BeatyPattern patternValues = beatyPatternsOnClick(masknum, false);

					faceView.setSkinAlpha(patternValues.skinAlpha);
					sbEyeBrowsErase.setProgress(patternValues.skinAlpha);

					// patternValues itself is pushed on top of the entry chooseBeatyPattern
					// pushed.
					orderList.add(patternValues);
					Log.d("SaveRestore", "choose rnd pattern");
				}
			}
	       faceView.invalidate();
	    }   
	}

		/**
		 * Sends the JPEG through ACTION_SEND as a content Uri from the app's FileProvider, whose
		 * authority is the package name plus ".genericfileprovider".
		 */
		private void share(String outputPath) {

			Intent shareFile = new Intent().setAction(Intent.ACTION_SEND);
			// The read grant lets the receiving app open the content Uri.
			shareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareFile.setType("image/jpeg");
			shareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// content Uri for the file through the app's FileProvider
			Uri photoURI = FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName() + ".genericfileprovider",
					new File(outputPath));
			shareFile.putExtra(Intent.EXTRA_STREAM, photoURI);
			startActivity(shareFile);
		}

		/**
		 * One fixed hidden file in the photo folder; each rotated photo overwrites it.
		 */
		public String getRotatedFileName()
		{
			return Utils.getFolderPath(getApplicationContext(), getApplicationContext().getString(R.string.photoFolder)) + "/.rotated.jpg";
		}

	/**
	 * Copies the file at filePath. The part after its last dot is kept: "/x/a.jpg" gives
	 * Utils.getDateFileName() + ".jpg". On any IOException the new MediaStore row is deleted
	 * and the exception rethrown; the stream is closed either way.
	 */
	private Uri copyBitmap(Context context, String filePath) throws IOException {
		// MediaStore places the copy under DCIM/<photoFolder> through RELATIVE_PATH.
		String relativeLocation = Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.photoFolder);
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
		String outputFileName = Utils.getDateFileName() + "." + ext;

		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFileName);
		contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = null;
		OutputStream stream = null;
		try {
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			// insert and openOutputStream can return null; both cases become IOExceptions so the
			// catch below removes the new row.
			if (uri == null) {
				throw new IOException("Failed to create new MediaStore record.");
			}
			stream = resolver.openOutputStream(uri);
			if (stream == null) {
				throw new IOException("Failed to get output stream.");
			}
			Utils.copy(new File(filePath), stream);
		} catch (IOException e) {
			// A row that was inserted but not filled is deleted before the exception goes on to
			// the caller.
			if (uri != null) {
				resolver.delete(uri, null, null);
			}
			throw e;
		}
		finally {
			if(stream != null) {
				stream.close();
			}
		}
		return uri;
	}

}

/*
 * Shows a live camera preview on the view's own surface and keeps it running as the surface
 * changes. The holder callbacks drive it: surfaceCreated derives a display orientation from the
 * screen rotation, using one table for large screens and another for smaller ones, then attaches
 * the surface and starts the preview. surfaceChanged stops the preview and restarts it on the same
 * holder. The camera is passed in by the caller; nothing here opens or releases it.
 */
package com.minodex.lektz.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final int ORIENTATION_0 = 0;
	private static final int ORIENTATION_180 = 2;
	private static final int ORIENTATION_270 = 1;
	private static final int ORIENTATION_90 = 3;

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private static final String TAG = "Camera Preview";
	Context context;
	int degrees;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		this.context=context;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed for camera previews on older Android versions; newer versions set the type
		// themselves and ignore this call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			    
            // Large-screen table: rotation 0 gives 0, 90 gives 270, 180 gives 180 and 270 gives
            // 90, so degrees = (360 - rotation) mod 360. Any other value leaves degrees at 0.
            if(isTablet(context)){
            	Log.i("RatCamTab", "XXX:" + isTablet(context));
                int CamRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                degrees = 0;
                Log.i("Ael", "XX:" + CamRotation);
            	
                switch (CamRotation) {
                case Surface.ROTATION_0:
    				degrees += 0;
    				break;
    			case Surface.ROTATION_90:
    				degrees += 270;
    				break;
    			case Surface.ROTATION_180:
    				degrees += 180;
    				break;
    			case Surface.ROTATION_270:
    				degrees += 90;
    				break;
                }
            }else{
            	Log.i("RatCamTabElse", "XXX:" + isTablet(context));
                
                int CamRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                degrees = 0;
                Log.i("Ael", "XX:" + CamRotation);
                
                // Phone table: 0→90, 90→0, 180→270, 270→180, and 90 for anything else.
                switch (CamRotation) {
                case Surface.ROTATION_0:
                	degrees = 90;
    				break;
    			case Surface.ROTATION_90:
    				degrees = 0;
    				break;
    			case Surface.ROTATION_180:
    				degrees = 270;
    				break;
    			case Surface.ROTATION_270:
    				degrees = 180;
    				break;
    			default:
    				degrees = 90;
    				break;
                }
            }
			Log.i("Ael", "XXdeg:" + degrees);
			// Takes clockwise degrees of 0, 90, 180 or 270; both tables produce only these values.
			mCamera.setDisplayOrientation(degrees);
			
			// The surface is attached only after the orientation is set. An IOException here is
			// logged and the preview is not started.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		    
		} catch (IOException e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (mHolder.getSurface() == null){
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception e){
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			// Orientation is not recomputed here, so the restarted preview keeps the value set in
			// surfaceCreated.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();

		} catch (Exception e){
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}
	
	 /**
	  * Masks screenLayout down to its size bits. Size constants rise from small to xlarge, so
	  * large and xlarge count as tablets; for example normal (2) is below large (3).
	  */
	 public static boolean isTablet(Context context) {
	        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	    }
	 
}

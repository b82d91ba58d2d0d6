/*
 * Shows the image at the "imagePath" extra in a crop view, turned upright from its EXIF
 * orientation, and lets the user rotate it in 90-degree steps, preview a crop, then save or
 * discard. Every exit goes through finish, which returns imagePath with resultCode. resultCode
 * starts as RESULT_OK; back and discard set it to RESULT_CANCELED, and save replaces imagePath
 * with the path returned by saveBitmap.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.edmodo.cropper.CropImageView;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.utils.ImageVideoService;

import java.io.IOException;

import unnamed.AppLog;

public class ImageProcessActivity extends BaseRoboFragmentActivity {
	private static final String	tag									= ImageProcessActivity.class.getCanonicalName();

	/**
	 * A 10:10 ratio keeps the crop window square; both values go through instance state.
	 */
	private int					aspectRatioX						= 10;
	private int					aspectRatioY						= 10;

	private static final String	ASPECT_RATIO_X						= "ASPECT_RATIO_X";
	private static final String	ASPECT_RATIO_Y						= "ASPECT_RATIO_Y";

	@Inject ImageVideoService imageVideoService;

	String						imagePath;
	Bitmap						croppedBitmap;
	int							resultCode							= Activity.RESULT_OK;

	/**
	 * The default Activity back handling ends in finish, so back also returns an extra, with the
	 * unchanged path.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra( "imagePath", imagePath );
		setResult( resultCode, intent );
		super.finish();
	}

	@Override
	public void onBackPressed() {
		resultCode = Activity.RESULT_CANCELED;
		super.onBackPressed();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// Window features must be requested before the content view is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_image_process );

		AppLog.log( ImageProcessActivity.class.getSimpleName() );

		imagePath = getIntent().getStringExtra( "imagePath" );

		AppLog.logValue( "imagePath", "" + imagePath );

		final CropImageView cropView = (CropImageView) findViewById( R.id.CropImageView );

		// The decoded image is sampled down to a longer side of about 1500.
		Bitmap src = ImageVideoService.loadBitmap( imagePath, 1500 );

		try {
			final ExifInterface exif = new ExifInterface( imagePath );
			if ( src != null ) {
				final Matrix matrix = new Matrix();
				final int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
				// The value -1 marks any orientation other than the three rotations, and then the
				// decoded bitmap is shown as is. For ROTATE_90, the image is drawn through a
				// 90-degree matrix and the source is recycled because only the rotated copy is
				// displayed.
				int rotate = -1;
				switch ( orientation ) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}
				if ( rotate == -1 ) {
					cropView.setImageBitmap( src );
				} else {
					matrix.postRotate( rotate );
					cropView.setImageBitmap( Bitmap.createBitmap( src, 0, 0, src.getWidth(), src.getHeight(), matrix, true ) );
					src.recycle();
				}
			}
		} catch ( final IOException e ) {
			Log.e( tag, "Exception when getting ExifInterface for cropping", e );
			cropView.setImageBitmap( src );
		}

		findViewById( R.id.img_proc_rotate ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Rotates only the image inside the view; nothing is written until save.
				cropView.rotateImage( 90 );
			}
		} );

		// Each value must be above 0; the crop window then keeps the aspectRatioX:aspectRatioY shape.
		if ( aspectRatioX <= 0 ) {
			throw new IllegalArgumentException( "Cannot set aspect ratio value to a number less than or equal to 0." );
		}

		if ( aspectRatioY <= 0 ) {
			throw new IllegalArgumentException( "Cannot set aspect ratio value to a number less than or equal to 0." );
		}
		cropView.setAspectRatio( aspectRatioX, aspectRatioY );

		findViewById( R.id.img_proc_crop ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Replaces the displayed image with the crop, so a later crop or save works inside
				// this preview.
				croppedBitmap = cropView.getCroppedImage();
				cropView.setImageBitmap( croppedBitmap );
			}
		} );

		findViewById( R.id.img_proc_save ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Saves a fresh crop of whatever the view currently shows and keeps the returned
				// path for the result extra.
				imagePath = imageVideoService.saveBitmap( cropView.getCroppedImage(), imagePath );
				resultCode = Activity.RESULT_OK;
				finish();
			}
		} );
		findViewById( R.id.img_proc_discard ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				resultCode = Activity.RESULT_CANCELED;
				finish();
			}
		} );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// Reads back the two values written in onSaveInstanceState.
		aspectRatioX = savedInstanceState.getInt( ASPECT_RATIO_X );
		aspectRatioY = savedInstanceState.getInt( ASPECT_RATIO_Y );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putInt( ASPECT_RATIO_X, aspectRatioX );
		outState.putInt( ASPECT_RATIO_Y, aspectRatioY );
	}
}

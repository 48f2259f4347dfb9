package com.Ixmetia.i7_MVSHD;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host side: a phone's SurfaceView has a Surface once it is shown; Robolectric's has none. This
 * shadow (named in robolectric.properties) gives each SurfaceHolder a Surface that reports valid.
 */
@Implements(SurfaceView.class)
public class ShadowValidSurfaceView extends ShadowSurfaceView {
	private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
		private final Surface mSurface = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1).getSurface();

		@Override
		public Surface getSurface() {
			return mSurface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}

// Stand-in for the Cocos2d-x GL view: no drawing, only its GL thread, which runs queued events
// one after another in the order they were queued.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView {
	private static final Cocos2dxGLSurfaceView sInstance = new Cocos2dxGLSurfaceView();
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

	/**
	 * Never null here, unlike the engine.
	 */
	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable event) {
		mGLThread.execute(event);
	}
}

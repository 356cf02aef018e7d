package com.bramenix.cycle;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Redraws the necklace on its surface about every 50 ms while running, so the ring around today
 * can pulse. NecklaceView starts it when the surface is created and stops and joins it when the
 * surface is destroyed.
 */
public class NecklaceViewThread extends Thread {
	private static final long FRAME_DELAY_MS = 50;

	private final SurfaceHolder surfaceHolder;
	private final NecklaceView view;
	private volatile boolean running = false;

	public NecklaceViewThread(SurfaceHolder surfaceHolder, NecklaceView view) {
		this.surfaceHolder = surfaceHolder;
		this.view = view;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		// Because running is volatile, setRunning(false) from another thread is seen on the next
		// pass; the frame and sleep in progress still finish.
		while (running) {
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					view.onDraw(canvas);
				}
			} finally {
				// lockCanvas can return null when the surface is not ready, and only a canvas that
				// was actually locked is posted.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(FRAME_DELAY_MS);
			} catch (InterruptedException e) {
				// Woken early; the running flag decides whether to go on.
			}
		}
	}
}

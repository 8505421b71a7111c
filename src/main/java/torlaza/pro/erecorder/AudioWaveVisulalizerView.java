/*
 * Draws a volume bar graph on a SurfaceView from a background thread, in one of two modes. In
 * recorder mode it draws the fixed-size vol_list ring buffer, which is filled through setData or
 * replaced through setAllBufferRecord, with a marker at recorder_position_marker. In player mode
 * it draws vol_list_all, which a loader thread fills with one decibel value per file chunk, with a
 * marker at a fraction of the width set by setMarkerPosition. The surface callbacks own the draw
 * thread: surfaceCreated starts it, surfaceChanged resizes its bitmap, and surfaceDestroyed stops
 * the loader and then joins the drawer.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioWaveVisulalizerView extends SurfaceView implements SurfaceHolder.Callback {
	static final int CHUNK_BYTE_SIZE = 1024;
	private Context context;
	private SurfaceHolder holder;

	
	// Constants for Visualization
	static final int VOL_LINE_R = 154;
	static final int VOL_LINE_G = 243;
	static final int VOL_LINE_B = 255;
	static final int CURRENT_LINE_R = 100;
	static final int CURRENT_LINE_G = 255;
	static final int CURRENT_LINE_B = 100;
	/**
	 * Pixel shift of the recorder-mode marker; player mode uses CURRENT_LINE_OFFSET_PLAYER
	 * instead.
	 */
	static final int CURRENT_LINE_OFFSET = 2;
	static final int CURRENT_LINE_WIDTH = 5;
	static final int CURRENT_LINE_OFFSET_PLAYER = -1;

	/**
	 * A decibel value equal to this fills the whole view height, after DISPLAY_DECIBEL_OFFSET is
	 * subtracted.
	 */
	static final double DISPLAY_DECIBEL_MAX = 80.0; 
	static final double DISPLAY_DECIBEL_OFFSET = 0.0; 
	/**
	 * Scale applied to the RMS amplitude before taking log10 in shortBufferArrayToDeciBel.
	 */
	static double mGain = 2500.0 / Math.pow(10.0,4.5);



	private VisualizerThread draw_thread;
	Thread visualize_all_thread;
	public boolean player_mode = false;

	/**
	 * Off-screen canvas over the draw thread's bitmap; each frame is drawn here and then copied to
	 * the surface in one drawBitmap call.
	 */
	Canvas bmp_canvas;
	
	double  player_mode_playing_marker_x_per = 0.0;
	/**
	 * Recorder-mode ring buffer of decibel values, one per bar.
	 */
	double[] vol_list = new double[Define.RECORDER_VOLUME_MEMORY_SIZE];
	/**
	 * One dB entry per 1024-byte file chunk. Adding, drawing and clearing lock on this list.
	 */
	ArrayList<Double> vol_list_all = new ArrayList<Double>();
	/**
	 * Index into vol_list where the recorder marker is drawn.
	 */
	int recorder_position_marker = 0;


	/**
	 * Read by the loader once per chunk; clearing it makes visualizeFileData stop after its
	 * current chunk.
	 */
	boolean visualize_run = false;

	
	public AudioWaveVisulalizerView(Context context) {
		super(context);
		this.context = context;
	    holder = getHolder();
	    holder.addCallback(this);
	    setFocusable(true);
	}
	
	public AudioWaveVisulalizerView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    holder = getHolder();
	    holder.addCallback(this);
	    setFocusable(true);
	}
	
	public void setPlayerMode(boolean player_mode){
		this.player_mode = player_mode;
	}
	
	public void setMarkerPosition(int current_msec, int max_msec){
		// Gives the fraction of the track played; for example, 30000 of 120000 ms gives 0.25,
		// which puts the marker at a quarter of the width.
		double pos_x_msec = (double)current_msec/(double)max_msec;
		player_mode_playing_marker_x_per = pos_x_msec;
	}

	public VisualizerThread getThread()
	{
	    return draw_thread;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Relies on the SurfaceHolder calling surfaceCreated before surfaceChanged, because
		// draw_thread is created there.
		draw_thread.setSurfaceSize(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		draw_thread = new VisualizerThread(this.holder, context, new Handler() {
			
			@Override
			public void handleMessage(Message m)
			{
				;
			}
		});
		// The thread name is the creation time in milliseconds, so each new surface gets a
		// differently named drawer.
		draw_thread.setName(Long.toString(System.currentTimeMillis()));
		draw_thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The file loader is stopped first; the drawer is then told to stop and joined, so neither
		// thread touches the view after the surface is gone.
		stopVisualizeAllAsync();
		draw_thread.stopThread();

	    try {
	    	draw_thread.join();
	    } catch (InterruptedException e) {
	    }
	    
	}

	public void clearBuffer()
	{
		// draw_thread is null until the first surfaceCreated, so a clear requested earlier does
		// nothing.
		if(draw_thread!=null)
			draw_thread.clearBuffer();
	}

	public void visualizeFileDataAsync(final String filepath){
		// Joins any earlier loader before clearing, so two loaders never append to vol_list_all at
		// once; if that join is interrupted, no new load starts.
		boolean success = stopVisualizeAllAsync();
		if(success==false) return;
		
		clearBuffer();
		
		visualize_run = true;
		visualize_all_thread = new Thread(new Runnable() { public void run() {
		      visualizeFileData(filepath);
		}});
		visualize_all_thread.start();
	}


	/**
	 * Blocks until the previous loader exits, after clearing visualize_run. Returns true when
	 * there is no loader or the join completes, and false only if the join is interrupted.
	 */
	boolean stopVisualizeAllAsync(){
		boolean result = true;
		if(visualize_all_thread==null){
		}else{
			visualize_run = false;
			boolean retry = true;
			
			while (retry){
			    try {
			    	visualize_all_thread.join();
			    	retry = false;    
			        
			    } catch (InterruptedException e) {
					result = false;
			    	break;
			    }
			}
		}
		return result;
	}
	 
	void visualizeFileData(String filepath){
		byte[] buffer = new byte[CHUNK_BYTE_SIZE];
		short[] short_array = new short[buffer.length/2];
		
		try (FileInputStream fis = new FileInputStream(filepath)) {
			int read;
			while((read = fis.read(buffer)) > 0){
				if(visualize_run==false) break;
				// little-endian 16-bit PCM samples
				for(int i=0;i<read/2;i++) 
				{
					// The low byte is masked to 0..255, while the high byte keeps its sign when
					// shifted; for example, the bytes 0x34, 0x12 give 0x1234, which is 4660.
					short_array[i] = (short)( (buffer[i*2])&0xff | (buffer[i*2+1])<<8 );
				}
				// Each chunk read, up to 512 samples, becomes one bar in player mode.
				setAllBuffer(Arrays.copyOf(short_array, read/2));
			}
		}catch(Exception e) { e.printStackTrace();}
		return;
	}
	 
	 
	public void setAllBuffer(short[] short_buffer){
		double decibel = shortBufferArrayToDeciBel(short_buffer);
		synchronized(vol_list_all){
			vol_list_all.add(decibel);
		}
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to it by either side
	 * show in the next frame.
	 */
	public void setAllBufferRecord(double[] update_vol_list, int vol_list_marker){
		vol_list = update_vol_list;
		recorder_position_marker = vol_list_marker;
	}
	

	  static double shortBufferArrayToDeciBel(short[] buffer_array)
	  {
	    double rms = 0;
	    for (int i = 0; i < buffer_array.length; i++) {
	      // Each square is computed as an int, at most 32768², which fits; the sum is kept as a
	      // double.
	      rms += buffer_array[i] * buffer_array[i];
	    }

	    // 二乗平均平方根を求める
	    rms = Math.sqrt(rms / buffer_array.length);

	    // dBに直す
	    double rmsdB = 20.0 * Math.log10(mGain * rms);



	    return rmsdB;
	  }

    class VisualizerThread extends Thread{
	    private Bitmap mBackgroundImage;
	    private SurfaceHolder mSurfaceHolder;
	    private Paint mBackPaint;
	    private Paint mLinePaint;
	    private Paint mCurrentLinePaint;
	    
	    private boolean thread_run = true;
	    
	    /**
	     * Next slot of vol_list that setData writes; it wraps to 0 at the end of the array.
	     */
	    int draw_x = 0;

	    public VisualizerThread(SurfaceHolder surface_holder, Context context, Handler handler)
	    {
	      mSurfaceHolder = surface_holder;

	      mLinePaint = new Paint();
	      mLinePaint.setAntiAlias(false);
	      mLinePaint.setARGB(255, VOL_LINE_R, VOL_LINE_G, VOL_LINE_B);

	      mCurrentLinePaint = new Paint();
	      mCurrentLinePaint.setAntiAlias(false);
	      mCurrentLinePaint.setARGB(255, CURRENT_LINE_R, CURRENT_LINE_G, CURRENT_LINE_B);
	      mCurrentLinePaint.setStrokeWidth(CURRENT_LINE_WIDTH);

	      mBackPaint = new Paint();
	      mBackPaint.setAntiAlias(false);
	      mBackPaint.setARGB(255, 0, 0, 0);

	      mBackgroundImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	      // Frames drawn before setSurfaceSize go to this 1x1 bitmap.
	      bmp_canvas = new Canvas(mBackgroundImage);

	    }

	    public void doDraw(Canvas canvas){
	    	if(player_mode)
	    		doDrawPlayer(canvas);
	    	else
	    		doDrawRecorder(canvas);
	    }
	    
	    public void doDrawPlayer(Canvas canvas){
	    	int width = canvas.getWidth();
	    	int height = canvas.getHeight();
	    	int base_y = height / 2;
        
	    	synchronized(vol_list_all){
	    		bmp_canvas.drawPaint(mBackPaint);
	    		int listsize = vol_list_all.size();
	    		// For example, a width of 1000 and 500 chunks give 2 px per bar. With an empty
	    		// list, no bar is drawn.
	    		float xsize = (float)width/(float)listsize;
	    		for (int i = 0; i < listsize; i++) {
	    			// Bars are centred on base_y, with half of y drawn above it and half below. Quiet
	    			// chunks, at or below 0 dB, draw no bar.
	    			double y = Math.max(0.0, (vol_list_all.get(i)-DISPLAY_DECIBEL_OFFSET)/DISPLAY_DECIBEL_MAX*(double)height);
	    			// A worked example: 40 dB on a 400 px view gives y = 40/80×400 = 200, so the
	    			// bar runs 100 px above and below base_y.
	    			float x = xsize*i;
	    			bmp_canvas.drawLine(x, base_y-(float)(y/2.0), x, base_y+(float)(y/2.0), mLinePaint);
	    		}
	    	}
	    	
	    	float x = (float)player_mode_playing_marker_x_per*width+(float)CURRENT_LINE_OFFSET_PLAYER;
	    	bmp_canvas.drawLine(x, 0, x, height, mCurrentLinePaint);
	    	canvas.drawBitmap(mBackgroundImage, 0, 0, null);
	    }

	    
	    
	    public void doDrawRecorder(Canvas canvas){
	    	int width = canvas.getWidth();
	    	int height = canvas.getHeight();
	    	int base_y = height / 2;
        
	    	int listsize = vol_list.length;
	    	
	    	bmp_canvas.drawPaint(mBackPaint);
	        float xsize = (float)width/(float)listsize;
	        for (int i = 0; i < vol_list.length; i++) {
	        	double y = Math.max(0.0, (vol_list[i]-DISPLAY_DECIBEL_OFFSET)/DISPLAY_DECIBEL_MAX*(double)height);
	        	float x = xsize*i;
	        	bmp_canvas.drawLine(x, base_y-(float)(y/2.0), x, base_y+(float)(y/2.0), mLinePaint);
	        }
	        
	    	
        	// For example, 100 slots, a marker at 50 and a width of 800 give x = 400 + 2 = 402.
        	double x = (double)recorder_position_marker/(double)vol_list.length*(double)width+(double)CURRENT_LINE_OFFSET;
	    	bmp_canvas.drawLine((float)x, 0, (float)x, height, mCurrentLinePaint);
	    	canvas.drawBitmap(mBackgroundImage, 0, 0, null);
	    }
	    
	    /**
	     * Redraws repeatedly until stopThread is called. Drawing happens while holding the
	     * mSurfaceHolder lock, which setSurfaceSize also takes, so the bitmap is never swapped in
	     * the middle of a frame.
	     */
	    public void run()
	    {
	      while (thread_run){
	        Canvas localCanvas = null;
	          try {
	            localCanvas = mSurfaceHolder.lockCanvas(null);
	            synchronized (mSurfaceHolder) {
	            	
	                // lockCanvas can return null, for example while the surface is not ready. That
	                // frame is then skipped and nothing is posted.
	                if (localCanvas != null){
	                	doDraw(localCanvas);
	                	
	                }
	        }
	      } finally {
	            if (localCanvas != null) {
	              mSurfaceHolder.unlockCanvasAndPost(localCanvas);
	            }
	          }
	      }
	    }
	    
	    
	    
	    public void clearBuffer(){
	    	// Replaces vol_list with an all-zero array of the same length, so bars from a previous
	    	// session disappear.
	    	vol_list = new double[vol_list.length];
	    	draw_x = 0;
	    	
	    	synchronized (vol_list_all) {
	    		vol_list_all.clear();
	    	}
	    }

	    public void setData(short[] short_buffer)
	    {
	    	vol_list[draw_x] = shortBufferArrayToDeciBel(short_buffer);
	    	draw_x++;
	    	if(draw_x>=vol_list.length) draw_x=0;
	    }

	    public void setSurfaceSize(int width, int height)
	    {
	      synchronized (mSurfaceHolder) {
	        // Scales the old bitmap to the new surface size, which replaces the 1×1 bitmap created
	        // in the constructor.
	        mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
	        bmp_canvas = new Canvas(mBackgroundImage);
	      }
	    }

	    public void stopThread()
	    {
	      thread_run = false;
	    }
	}

	
}

/*
 * Drives a MorphingButton.IProgress from 0 to 100 in steps of 5 on a Handler, then calls the
 * listener once progress reaches 100.
 */
package android.goscam.view;

import android.os.Handler;

import java.util.Random;

public class ProgressGenerator
{

    private Random random = new Random();

    private OnCompleteListener mListener;

    private int mProgress;

    public ProgressGenerator(OnCompleteListener listener)
    {
        mListener = listener;
    }

    public void start(final MorphingButton.IProgress button, final int delay)
    {
        mProgress = 0;

        // The no-argument Handler binds to the calling thread's Looper, so start must run on a
        // thread that has one, normally the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Twenty ticks reach 100: the first comes after the given delay, and each later
                // one after 0 to 99 ms from generateDelay.
                mProgress += 5;
                button.setProgress(mProgress);
                if (mProgress < 100)
                {
                    handler.postDelayed(this, generateDelay());
                }
                else
                {
                    mListener.onComplete();
                }
            }
        }, delay);
    }

    public void start(final MorphingButton.IProgress button)
    {
    	// The default wait before the first tick is 500 ms.
    	start(button, 500);
        
    }

    private int generateDelay()
    {
        return random.nextInt(100);
    }

    public interface OnCompleteListener
    {
        void onComplete();
    }
}

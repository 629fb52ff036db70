/*
 * Factory helpers for common view animations: rotations about the view's own centre with a linear
 * interpolator and restarting repeats, frame-by-frame animations built from drawable resource ids,
 * and simple alpha fades.
 */
package android.zaldefen.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {
    public static RotateAnimation initRotateAnimation(long duration, int fromDegrees, int toDegrees, boolean fillAfter, int repeatCount) {
        RotateAnimation animation;
        // A pivot at 0.5 of the view's own width and height is its centre, so the view spins in
        // place.
        animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Linear interpolation keeps the angular speed constant, so repeated turns join without
        // easing at each restart.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        // repeatCount is the number of extra runs after the first; Animation.INFINITE spins
        // forever.
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    public static RotateAnimation initRotateAnimation(boolean clockwise, long duration, boolean fillAfter, int repeatCount) {
        int direction;
        // Chooses the sign of one full turn: clockwise goes from 0 to 360 degrees, otherwise from
        // 0 to -360.
        if (clockwise) {
            direction = 360;
        } else {
            direction = -360;
        }
        RotateAnimation animation = new RotateAnimation(0, direction, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setRepeatCount(repeatCount);
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    public static AnimationDrawable initAnimationDrawable(Context context, int[] idFrames, int duration, boolean oneShot) {
        //加一个动画
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Every frame gets the same duration; an empty array yields an animation with no frames.
        for (int i = 0; i < idFrames.length; i++) {
            animationDrawable.addFrame(context.getResources().getDrawable(idFrames[i]), duration);
        }
        //参数为是否只播放一次，false为循环播放
        animationDrawable.setOneShot(oneShot);
        return animationDrawable;
    }

    /**
     * A plain fade with no interpolator or fill set here, e.g. fromAlpha 1 and toAlpha 0 fades the
     * view out over duration milliseconds.
     */
    public static Animation initAlphaAnimtion(Context context, float fromAlpha, float toAlpha, long duration){
        Animation animation=new AlphaAnimation(fromAlpha, toAlpha);//透明度动画
        animation.setDuration(duration);//动画持续周期
        return animation;
    }
}

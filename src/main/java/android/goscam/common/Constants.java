package android.goscam.common;

/**
 * Shared constants of the app's fragments (FragmentBase implements it). None is read yet.
 */
public interface Constants {
}

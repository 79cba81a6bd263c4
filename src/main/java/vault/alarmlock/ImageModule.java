package vault.alarmlock;

/**
 * No overrides; all behaviour comes from com.c.a.e.a_2.
 */
public final class ImageModule extends com.c.a.e.a_2 {
}

/*
 * Callback contract: a theme-change notice, a theme key choice and an index query.
 */
package app.callback;

public interface ThemeCallback {
	public void onThemeChanged();
	public void onThemeKeySelected(String themeKey);
	public int getThemeIndex();
}

/*
 * Builds a Response2 from request data, an int and a string.
 */
package ads.core;

public abstract interface ResultFactory
{
  public abstract Response2 create(RequestData paramRequestData, int paramInt, String paramString);
}

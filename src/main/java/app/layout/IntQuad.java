/*
 * Holds four public int fields, read directly or through plain getters, with no checks or derived
 * values.
 */
package app.layout;

public final class IntQuad {
    public int first;
    public int second;
    public int third;
    public int fourth;

    public int getSecond() {
        return this.second;
    }

    public int getFourth() {
        return this.fourth;
    }

    public int getFirst() {
        return this.first;
    }

    public int getThird() {
        return this.third;
    }
}

// Stand-in for the blur library's settings under its shrunk name: a width, b height, c radius.
package a.a.a.a;

public class b {
    public int a;
    public int b;
    public int c;
}

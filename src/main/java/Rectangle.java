public class Rectangle {
  //Attributes
  public int left, top, right, bottom, width, height;

  //Default constructor
  public Rectangle(int lf, int tp, int rg, int bt) {
    left = lf;
    top = tp;
    right = rg;
    bottom = bt;
    // width and height are worked out only here and in setBounds. Writing the public edges
    // directly leaves them stale.
    width = right-left;
    height = bottom-top;
  }

  //Method:  setBounds
  //Purpose: Sets the attributes of the Rectangle object
  //Out: none
  public void setBounds(int lf, int tp, int rg, int bt) {
    left = lf;
    top = tp;
    right = rg;
    bottom = bt;
    width = right-left;
    height = bottom-top;
  }

  //Method:  intersects
  //Purpose: Checks to see if specified rectangle intersects current rectangle
  //Out:     boolean indicating whether rectangles intersect
  public boolean intersects(Rectangle rect) {
    // The comparisons are strict, so rectangles that only share an edge do not intersect, e.g.
    // (0,0,10,10) and (10,0,20,10).
    if (bottom > rect.top && top < rect.bottom && right > rect.left && left < rect.right) return true;
    return false;
  }

  //Method:  contains
  //Purpose: Checks to see if specified rectangle lies within current rectangle
  //Out:     boolean indicating whether rectangle lies within current rectangle
  public boolean contains(Rectangle rect) {
    // This is strict too, so a rectangle does not contain an equal copy of itself.
    if (bottom > rect.bottom && top < rect.top && right > rect.right && left < rect.left) return true;
    return false;
  }

  //Method:  intersection
  //Purpose: Returns intersection of specified rectangle with current rectangle
  //Out:     intersection of specified rectangle with current rectangle
  public Rectangle intersection(Rectangle rect) {
    int lf = Math.max(left, rect.left);
    int tp = Math.max(top, rect.top);
    int rg = Math.min(right, rect.right);
    int bt = Math.min(bottom, rect.bottom);
    // With no overlap the result has a negative size, e.g. (0,0,10,10) with (20,0,30,10) gives
    // width -10.
    return new Rectangle(lf,tp,rg,bt);
  }
}

/*
 * Holds one gel spot's position, measured intensity and discrete intensity, and draws it on a
 * GelCanvas. computeDrawPoint turns spot coordinates into pixels using the canvas x/y factors and
 * zoom, with an optional offset. The print methods then draw a cross, diamond, circle or labelled
 * cross at that point. Every print method skips the shared Spots.EMPTYSPOT object by identity.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class Spot {

  /**
   * Base half-size of a cross, which is scaled by zoom and doubled when drawn.
   */
  static final Dimension crossDim = new Dimension(2,2);
  static final double PRINT_MATCHNUMBER_OFFSET = 5;
  public double x, y, intensity;
  public int dintens;

  public Spot() {
    this(0.0,0.0,0.0,0);
  }

  public Spot(double x, double y, double intensity, int dintens) {
    this.x=x;
    this.y=y;
    this.intensity=intensity;
    this.dintens=dintens;
  }

  public static int round(double d) {
    return (int) Math.round(d);
  }

  /**
   * Returns the squared distance, which is enough for comparing spots but is not a true length. An
   * x or y of -1 yields Integer.MAX_VALUE, so that point ranks as farthest.
   */
  public double dist(double x, double y) {
    if(x==-1 || y==-1)
      return Integer.MAX_VALUE;

    return Math.pow(this.x-x,2) + Math.pow(this.y-y,2);
  }

  /**
   * This overloads rather than overrides Object.equals, so it applies only where the argument's
   * static type is Spot; all four fields must match exactly.
   */
  public boolean equals(Spot spot) {
    return (x==spot.x &&
	    y==spot.y &&
	    intensity==spot.intensity &&
	    dintens==spot.dintens);
  }

  // cross is given by two line segments crossing in the given point,
  // horizontal/vertical normally, diagonal and larger when matching;
  // in edit mode a diamond is drawn instead
  public void drawCross(Graphics g, GelCanvas canvas, int pt_x, int pt_y) {
    drawCross(false, g, canvas, pt_x, pt_y, false);
  }
  public void drawCross(Graphics g, GelCanvas canvas, int pt_x, int pt_y, boolean matching) {
    drawCross(false, g, canvas, pt_x, pt_y, matching);
  }
  public void drawCross(boolean edit, Graphics g, GelCanvas canvas, int pt_x, int pt_y, boolean matching) {
    int start_x, start_y, end_x, end_y;
    // The half-arm length is 2*round(2*zFactor): at zFactor 1 a cross reaches 4 pixels each way,
    // and matching doubles it to 8. Only the start coordinates are clamped to 0.
    start_x = pt_x-2*round(crossDim.width*canvas.zFactor);
    if(matching) {
      start_x-=2*round(crossDim.width*canvas.zFactor);
    }
    if(start_x<0) {
      start_x=0;
    }
    end_x = pt_x+2*round(crossDim.width*canvas.zFactor);
    if(matching) {
      end_x+=2*round(crossDim.width*canvas.zFactor);
    }
    start_y = pt_y-2*round(crossDim.height*canvas.zFactor);
    if(matching) {
      start_y-=2*round(crossDim.height*canvas.zFactor);
    }
    if(start_y<0) {
      start_y=0;
    }
    end_y = pt_y+2*round(crossDim.height*canvas.zFactor);
    if(matching) {
      end_y+=2*round(crossDim.height*canvas.zFactor);
    }

    // Edit mode draws a diamond through the four arm ends, matching draws an X, and the default
    // draws a plus.
    if(edit) {
      int[] x = {start_x, pt_x, end_x, pt_x};
      int[] y = {pt_y, start_y, pt_y, end_y};
      g.drawPolygon(x,y,4);
    } else if(!matching) {
      g.drawLine(start_x,pt_y,end_x,pt_y);
      g.drawLine(pt_x,start_y,pt_x,end_y);
    } else {
      g.drawLine(start_x,start_y,end_x,end_y);
      g.drawLine(end_x,start_y,start_x,end_y);
    }
  }

  public static Point computeDrawPoint(double x, double y, GelCanvas canvas, boolean offset) {
    // Scales by the image factor and the zoom. For example, x 10, xFactor 1.5 and zFactor 2 give
    // 30 before any offset.
    int pt_x = round(x*canvas.xFactor*canvas.zFactor);
    int pt_y = round(y*canvas.yFactor*canvas.zFactor);

    if(offset) {
      pt_x += canvas.xoffset;
      pt_y += canvas.yoffset;
    }

    // Pulls points that rounding put one pixel outside the canvas back onto the edge. With
    // canvasDim.width 300 and zFactor 2, 601 becomes 600 and -1 becomes 0; values further out stay
    // as they are.
    if(pt_x==-1) {
      pt_x = 0;
    }
    if(pt_y==-1) {
      pt_y = 0;
    }

    if(pt_x==round(canvas.canvasDim.width*canvas.zFactor)+1) {
      pt_x = round(canvas.canvasDim.width*canvas.zFactor);
    }
    if(pt_y==round(canvas.canvasDim.height*canvas.zFactor)+1) {
      pt_y = round(canvas.canvasDim.height*canvas.zFactor);
    }

    return new Point(pt_x,pt_y);
  }

  public void printCircle(Graphics g, GelCanvas canvas) {
    if(this!=Spots.EMPTYSPOT) {
      // The circle is placed without the canvas offset, unlike print, which takes it as a
      // parameter.
      Point pt = computeDrawPoint(x,y,canvas,false);
      int r_x, r_y;
      // The radius grows with discrete intensity above 5: dintens 9 at zFactor 1 gives radius 5, a
      // 10-pixel oval. A dintens of 5 or less gets radius round(zFactor). The box is then cut to
      // the scaled image size.
      if(dintens>5) {
	r_x = round((dintens-4)*canvas.zFactor);
	r_y = round((dintens-4)*canvas.zFactor);
      } else {
	r_x = round(canvas.zFactor);
	r_y = round(canvas.zFactor);
      }

      int start_x = pt.x-r_x;
      if(start_x<0) {
	start_x=0;
      }

      int end_x = pt.x+r_x;
      if(end_x>round(canvas.gifDim.width*canvas.xFactor*canvas.zFactor)) {
	end_x=round(canvas.gifDim.width*canvas.xFactor*canvas.zFactor);
      }

      int start_y = pt.y-r_y;
      if(start_y<0) {
	start_y=0;
      }

      int end_y = pt.y+r_y;
      if(end_y>round(canvas.gifDim.height*canvas.yFactor*canvas.zFactor)) {
	end_y=round(canvas.gifDim.height*canvas.yFactor*canvas.zFactor);
      }
      g.drawOval(start_x,start_y,end_x-start_x,end_y-start_y);
    }
  }

  public void print(Graphics g,
		    GelCanvas canvas,
		    boolean offset) {
    print(g, canvas, offset, false);
  }

  public void print(Graphics g,
		    GelCanvas canvas,
		    boolean offset,
		    boolean matching) {
    if(this!=Spots.EMPTYSPOT) {
      Point pt = computeDrawPoint(x,y,canvas,offset);
      drawCross(g,canvas,pt.x,pt.y,matching);
    }
  }

  public void printWithIndex(Graphics g,
			     GelCanvas canvas,
			     boolean offset,
			     int matchNumber) {

    if(this!=Spots.EMPTYSPOT) {
      int pt_x, pt_y;
      Point pt = computeDrawPoint(x,y,canvas,offset);

      drawCross(g,canvas,pt.x,pt.y, false);

      // draw MatchNumber
      pt_x = pt.x + round(2.0*canvas.xFactor*canvas.zFactor);
      pt_y = pt.y + round(12.0);
      g.drawString(String.valueOf(matchNumber),pt_x,pt_y);
    }
  }

  public void printWithCharacter(Graphics g,
			     GelCanvas canvas,
			     boolean offset,
			     int matchNumber) {

    if(this!=Spots.EMPTYSPOT) {
      int pt_x, pt_y;
      Point pt = computeDrawPoint(x,y,canvas,offset);

      drawCross(g,canvas,pt.x,pt.y, false);

      // draw MatchNumber
      pt_x = pt.x + round(2.0*canvas.xFactor*canvas.zFactor);
      pt_y = pt.y - round(2.0*canvas.yFactor*canvas.zFactor);
      // Letters cycle every 26 matches: 0 gives 'a' and 27 gives 'b'.
      int index = matchNumber%26;
      g.drawString(String.valueOf((char)('a'+index)),pt_x,pt_y);
    }
  }

  public void printQuerySpot(Graphics g,
			     GelCanvas canvas,
			     boolean offset) {   
    if(this!=Spots.EMPTYSPOT) {
      Point pt = computeDrawPoint(x,y,canvas,offset);
      // Draws a plain plus; printMarkedSpot differs only in passing edit mode, which draws a
      // diamond.
      drawCross(false,g,canvas,pt.x,pt.y,false);
    }
  }

  public void printMarkedSpot(Graphics g,
			     GelCanvas canvas,
			     boolean offset) {   
    if(this!=Spots.EMPTYSPOT) {
      Point pt = computeDrawPoint(x,y,canvas,offset);
      drawCross(true,g,canvas,pt.x,pt.y,false);
    }
  }

  public String toString() {
    return "x="+x+", y="+y+", intensity="+intensity+", dintens="+dintens;
  }
}

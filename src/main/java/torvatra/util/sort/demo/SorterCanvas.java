/*
 * Draws the array as vertical bars two pixels apart, each as tall as its value, above a status
 * line with the compare and move counts. paint redraws every bar in black. draw repaints one bar:
 * it first clears that column in the background colour, then draws the bar in the given colour,
 * and it refreshes the counters every time.
 */
package torvatra.util.sort.demo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class SorterCanvas extends Canvas
{
  private static final long serialVersionUID = 3258689922909944121L;
  private static final int SHIFT = 50;
  private static final int TEXTHEIGHT = 10;
  private static final int TEXTWIDTH = 400;
  private Object[] array;
  private int compares = 0;
  private int swaps = 0;

  public SorterCanvas(Object[] array)
  {
    setValues(array);
  }

  public void setValues(Object[] array)
  {
    this.array = array;
  }

  public void compares()
  {
    compares++;
  }

  public void swaps()
  {
    swaps++;
  }

  public void resetCompares()
  {
    compares = 0;
  }

  public void resetSwaps()
  {
    swaps = 0;
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    for (int i = 0; i < array.length; i++)
    {
      draw((Integer)array[i], i, Color.black);
    }
  }

  public void draw(int value, int i, Color color)
  {
    double xabs = getSize().width;
    int y = getSize().height;
    // The left margin grows with the canvas width. For example, width 400 gives k = 12, so bar 5
    // sits at x = 22.
    int k = (int)(xabs * 0.0300000000000001);
    int x = k + i * 2;
    Graphics g = getGraphics();
    g.setColor(getBackground());
    g.drawLine(x, y - TEXTHEIGHT - SHIFT, x, 0);
    g.setColor(color);
    // The baseline is TEXTHEIGHT + SHIFT pixels above the bottom, and each bar rises value pixels
    // from it.
    g.drawLine(x, y - TEXTHEIGHT - SHIFT, x, y - value - TEXTHEIGHT - SHIFT);
    updateText();
  }

  protected void updateText()
  {
    Graphics g = getGraphics();
    double xabs = getSize().width;
    int y = getSize().height - 2 * TEXTHEIGHT;
    int k = (int)(xabs * 0.0300000000000001);
    g.setColor(getBackground());
    g.fillRect(k, y - TEXTHEIGHT, TEXTWIDTH, TEXTHEIGHT);
    g.setColor(Color.blue);
    g.drawString("Compares: " + compares + " / Moves: " + swaps, k, y);
  }
}

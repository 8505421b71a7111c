/*
 * Callback for receiving audio frames as shorts, or as doubles read from a start index.
 */
package torlaza.pro.erecorder;

public interface VisualizeDataInputListener {
  public void processAudioFrame(short[] audioFrame);
  public void processAudioFrame(double[] audioFrame, int startIndex);
}

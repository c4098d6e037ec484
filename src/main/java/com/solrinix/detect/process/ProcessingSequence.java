package com.solrinix.detect.process;

import org.opencv.core.Mat;

/**
 * A ProcessingSequence is a series of calls to ImageProcessor implementations that acts as a single
 * ImageProcessor.
 *
 * The same order and constraints that apply to ImageProcessor also apply here.
 */
public class ProcessingSequence
{
  /**
   * Holds the array as passed, without copying it.
   */
  private final ImageProcessor[] processors;
  private int outputIndex;

  /**
   * Create a processing sequence of processors. The order of processors corresponds to the order of
   * processing.
   *
   * @param processors A set of ImageProcessors. By default the last processor generates the output.
   */
  public ProcessingSequence(ImageProcessor... processors)
  {
    // An empty sequence is rejected, so outputIndex is always a valid index.
    if (processors.length == 0) throw new IllegalArgumentException();

    this.processors = processors;
    this.outputIndex = processors.length - 1;
  }

  public void initialize(int width, int height)
  {
    for (ImageProcessor p : processors) p.initialize(width, height);
  }

  public int getProcessorCount()
  {
    return processors.length;
  }

  public Mat execute(Mat input)
  {
    Mat output = input;
    // Processors after outputIndex are skipped. With four processors and outputIndex 1, only the
    // first two run. Each step reads the previous step's working Mat.
    for (int i = 0; i <= outputIndex; i++)
    {
      ImageProcessor p = processors[i];
      output = p.execute(output);
    }
    return output;
  }

  public void release()
  {
    // Releases every processor, including those past outputIndex.
    for (ImageProcessor p: processors) p.release();
  }

  /**
   * Get the index of the ImageProcessor designated to generate the output.
   * @return The index in this container.
   */
  public int getOutputIndex()
  {
    return outputIndex;
  }

  /**
   * Set the index of the ImageProcessor designated to generate the output.
   * @param outputIndex The index in this container.
   */
  public void setOutputIndex(int outputIndex)
  {
    if (outputIndex < 0 || outputIndex >= processors.length)
      throw new IndexOutOfBoundsException();

    this.outputIndex = outputIndex;
  }
}

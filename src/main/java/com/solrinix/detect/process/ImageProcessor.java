package com.solrinix.detect.process;

import org.opencv.core.Mat;

/**
 * An ImageProcess wraps an opencv filter call in a way that is friendly for allocating resources
 * and reusing them across processors.
 *
 **All functions of this class must be called on the same thread**
 */
public abstract class ImageProcessor
{
  protected int width;
  protected int height;

  /**
   * Each single-argument execute overwrites and returns this same Mat, so a result is only valid
   * until the next call.
   */
  protected Mat working;

  /**
   * Create working data for this processor. This function is called during the first single-argument
   * execute call and results in calls to onExecute with Mat objects created here as working.
   * @param frame A frame of the specified size
   * @return A reusable Mat buffer fitting this frame.
   */
  protected abstract Mat createWorking(Mat frame);

  /**
   * Called once for each execute call.
   * @param frame The frame. The size and number of channels will be held constant.
   * @param working The return Mat object.
   */
  protected abstract void onExecute(Mat frame, Mat working);

  /**
   * Called when initialize is called.
   * @param width The width of input/working
   * @param height The height of input/working
   */
  protected abstract void onInitialize(int width, int height);

  /**
   * Called when release is called.
   */
  protected abstract void onRelease();

  /**
   * Call to release resources. Causes a cycle of onRelease during which resources should be
   * released.
   */
  public final void release()
  {
    // After release, the next single-argument execute builds a fresh working Mat through
    // createWorking.
    if (working != null)
    {
      working.release();
      working = null;
    }
    onRelease();
  }

  /**
   * Call to initialize with a particular frame size. Causes a cycle of onInitialize during which
   * resources should be created.
   *
   * @param width The width of the frame
   * @param height The height of the frame
   */
  public final void initialize(int width, int height)
  {
    this.width = width;
    this.height = height;
    onInitialize(width, height);
  }

  /**
   * Call to invoke processing. Processors must call initialize first. Causes a cycle of onExecute.
   * @param frame The frame to process.
   * @return The frame resulting from processing in a Mat object created by createWorking.
   */
  public final Mat execute(Mat frame)
  {
    // createWorking sees only the first frame, so later frames must keep that frame's size and
    // type.
    if (working == null)
    {
      working = createWorking(frame);
    }
    onExecute(frame, working);
    return working;
  }

  /**
   * Call to invoke processing. Processors must call initialize first. Causes a cycle of onExecute.
   * @param frame The frame to process.
   * @param output A single Mat for output
   * @return The given output Mat holding the result of processing.
   */
  public final Mat execute(Mat frame, Mat output)
  {
    // Never allocates or touches working. The caller owns output.
    onExecute(frame, output);
    return output;
  }
}

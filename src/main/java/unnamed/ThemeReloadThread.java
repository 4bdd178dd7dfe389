/*
 * Reloads the themed images on a worker thread: first the general images, then the model and icon
 * sheets chosen by the current settings mode, with a 300 ms pause between steps. It then asks for
 * a repaint. The finally block clears ResourceManager.reloading even if a step throws, and
 * interrupted pauses are ignored.
 */
package unnamed;

final class ThemeReloadThread extends Thread
{
    public final void run()
    {
        try
        {
            ResourceManager.loadImages();

            try
            {
                Thread.sleep(300L);
            }
            catch (InterruptedException ex)
            {

            }

            // The settings mode is used as an index into the name arrays, so it must lie within
            // their bounds.
            ResourceManager.getModelSheet().reloadImage(ResourceManager.getModelNames()[Settings.getInstance().getMode()]);

            try
            {
                Thread.sleep(300L);
            }
            catch (InterruptedException ex)
            {

            }

            ResourceManager.getIconSheet().reloadImage(ResourceManager.getIconNames()[Settings.getInstance().getMode()]);

            MainCanvas.getInstance().requestRepaint();
        }
        finally
        {
            ResourceManager.reloading = false;
        }
    }
}

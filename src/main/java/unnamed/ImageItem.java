package unnamed;

/**
 * A list row that shows one image, such as the logo of the start screen.
 */
public final class ImageItem extends WrapperWidget {

    /**
     * Wraps the image widget so it can be placed in a list as one row.
     */
    public ImageItem(ImageWidget image) {
        super(image);
    }
}

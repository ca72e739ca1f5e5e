/*
 * Adapts an input stream to the AWT ImageProducer interface. It decodes the stream lazily on the
 * first consumer call and then passes every call to the decoded image's own producer. The stream
 * is read at most once; after success or failure it is closed and dropped. Later calls reuse the
 * producer or the failure.
 */
package com.lannovan.util;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Produces the image encoded in a stream (any format ImageIO reads, e.g. a server file). The
 * stream is read and closed when the first consumer asks for the image; a stream that does not
 * hold a readable image gives consumers an image error.
 */
public class StreamImageSource implements ImageProducer {

    /**
     * Set to null after the single read attempt, since the stream has then been closed.
     */
    private InputStream in;
    private ImageProducer source = null;
    /**
     * Remembers a failed decode so later calls do not try to read the closed stream again.
     */
    private boolean failed = false;

    public StreamImageSource(InputStream in) {
        this.in = in;
    }

    private synchronized ImageProducer getSource() {
        if (source == null && !failed) {
            try {
                BufferedImage image = ImageIO.read(in);
                // ImageIO.read answers null when no installed reader recognises the data, which
                // counts as a failure just like an IOException.
                if (image == null) {
                    failed = true;
                } else {
                    source = image.getSource();
                }
            } catch (IOException e) {
                failed = true;
            } finally {
                // The stream is closed whether decoding worked, found no image or threw.
                try {
                    in.close();
                } catch (IOException e) {
                    // already read or failed
                }
                in = null;
            }
        }
        return source;
    }

    public void addConsumer(ImageConsumer ic) {
        ImageProducer p = getSource();
        if (p != null) {
            p.addConsumer(ic);
        }
    }

    public boolean isConsumer(ImageConsumer ic) {
        ImageProducer p = getSource();
        // Without a decoded image nothing is ever a consumer.
        return p != null && p.isConsumer(ic);
    }

    public void removeConsumer(ImageConsumer ic) {
        ImageProducer p = getSource();
        if (p != null) {
            p.removeConsumer(ic);
        }
    }

    public void startProduction(ImageConsumer ic) {
        ImageProducer p = getSource();
        if (p != null) {
            p.startProduction(ic);
        } else {
            // Only startProduction reports the failure to the consumer, so it does not wait for an
            // image that will never come. The other calls simply do nothing.
            ic.imageComplete(ImageConsumer.IMAGEERROR);
        }
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        ImageProducer p = getSource();
        if (p != null) {
            p.requestTopDownLeftRightResend(ic);
        }
    }
}

/*
 * Builds a three-vertex Model3D and checks the bounding box findBB computes. It then paints the
 * model into a white 100 by 100 image through a matrix that only shifts y by 50, and reads two
 * pixels.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The wireframe model as StringPreviewer builds and draws it: vertices and segments, bounding box,
 * and a drawing through the viewer's matrix.
 */
class Model3DTest {

    @Test
    void buildsBoundingBoxAndDrawsSegmentsThroughTheMatrix() {
        Model3D md = new Model3D();
        // One string of three points; the middle segment is given twice, once each way round.
        md.addVert(10f, 0f, 0f);
        md.addVert(30f, 0f, 5f);
        md.addVert(30f, 20f, 5f);
        md.add(0, 1);
        md.add(1, 2);
        // Segment 1-2 is given again the other way round before findBB and compress run.
        md.add(2, 1);
        md.findBB();
        md.compress();
        // Extremes over the three vertices: x from 10 to 30, y up to 20, z up to 5.
        assertEquals(10f, md.xmin);
        assertEquals(30f, md.xmax);
        assertEquals(20f, md.ymax);
        assertEquals(5f, md.zmax);

        // Identity plus an offset: the segment (10,0)-(30,0) lands on row 50.
        md.mat.unit();
        md.mat.translate(0f, 50f, 0f);
        // transformed is cleared after mat changes and before paint.
        md.transformed = false;
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        md.paint(g);
        g.dispose();
        // The segment (10,0)-(30,0) shifted to y 50 passes through pixel 20,50, so that pixel is
        // no longer white, while row 60 stays white.
        assertNotEquals(Color.white.getRGB(), image.getRGB(20, 50));
        assertEquals(Color.white.getRGB(), image.getRGB(20, 60));
    }
}

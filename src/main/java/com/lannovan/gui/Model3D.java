/*
 * Keeps a wireframe as a growable array of vertex coordinates and a growable array of segments
 * stored as pairs of vertex indices; both double their capacity when full. compress sorts the
 * segments and drops repeats, and findBB scans the vertices for their extent. paint maps the
 * vertices through mat into tvert once per matrix change, then draws every segment in a grey that
 * gets lighter with depth. The transformed flag links these steps. addVert clears it, and a caller
 * that changes mat must clear it too, or paint keeps drawing the old screen positions.
 */
package com.lannovan.gui;

import com.lannovan.util.Matrix3D;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * Wireframe model shown by the StringPreviewer: vertices and the segments joining them. The viewer
 * sets up mat (model to screen, with depth scaled to 0..16) and calls paint; the vertices are
 * transformed once per new matrix, which the viewer signals by clearing transformed.
 */
public class Model3D {

    /** Model to screen transformation, set up by the viewer before each paint. */
    public Matrix3D mat = new Matrix3D();
    /** False when mat has changed since the vertices were last transformed. */
    public boolean transformed = false;
    /** Bounding box, valid after findBB. */
    public float xmin, xmax, ymin, ymax, zmin, zmax;

    /** Vertex coordinates, x, y, z for each vertex. */
    private float vert[] = new float[3 * 64];
    /**
     * Number of vertices in use; vert may have room for more, so loops stop at nvert and not at
     * vert.length.
     */
    private int nvert = 0;
    /** Transformed vertices, screen x, y and depth for each vertex. */
    private int tvert[] = null;
    /** Segments as pairs of vertex indices. */
    private int con[] = new int[2 * 64];
    /**
     * Number of segments in use; entries of con past 2 * ncon are ignored.
     */
    private int ncon = 0;

    /** Depth cue: the nearest segments (depth 0) are darkest. */
    private static final Color[] shades = new Color[16];
    static {
        for (int i = 0; i < shades.length; i++) {
            // The grey rises evenly from 0 at index 0 to 170 at index 15; for example, index 8
            // gives 170 * 8 / 15 = 90.67, which truncates to 90.
            int grey = (int) (170 * i / (float) (shades.length - 1));
            shades[i] = new Color(grey, grey, grey);
        }
    }

    /**
     * Adds a vertex.
     * @return its index, counting from 0
     */
    public int addVert(float x, float y, float z) {
        // When the next vertex would not fit, the capacity doubles: with 192 floats (64 vertices),
        // adding the 65th needs 195, so vert grows to 384.
        if (3 * (nvert + 1) > vert.length) {
            vert = Arrays.copyOf(vert, vert.length * 2);
        }
        vert[3 * nvert] = x;
        vert[3 * nvert + 1] = y;
        vert[3 * nvert + 2] = z;
        // The new vertex has no screen position yet, so paint must run the transform again and
        // grow tvert if needed.
        transformed = false;
        return nvert++;
    }

    /**
     * Adds the segment between two vertices given by index. A segment from a vertex to itself
     * draws nothing and is not kept.
     */
    public void add(int p1, int p2) {
        if (p1 == p2) {
            return;
        }
        if (2 * (ncon + 1) > con.length) {
            con = Arrays.copyOf(con, con.length * 2);
        }
        // Kept with the lower index first, so compress finds a segment given either way round.
        con[2 * ncon] = Math.min(p1, p2);
        con[2 * ncon + 1] = Math.max(p1, p2);
        ncon++;
    }

    /**
     * Sorts the segments and drops repeated ones, so a segment shared by two strings is drawn
     * once.
     */
    public void compress() {
        long keys[] = new long[ncon];
        for (int i = 0; i < ncon; i++) {
            // The lower index goes in the high 32 bits and the higher index in the low 32 bits, so
            // sorting the keys orders the segments by first index, then by second. The mask stops
            // a negative int from sign-extending over the high half.
            keys[i] = ((long) con[2 * i] << 32) | (con[2 * i + 1] & 0xffffffffL);
        }
        Arrays.sort(keys);
        int n = 0;
        for (int i = 0; i < keys.length; i++) {
            // After sorting, equal segments sit next to each other, so comparing with the previous
            // key is enough: keys for (2,5), (0,1), (2,5) sort to (0,1), (2,5), (2,5), which
            // leaves 2 segments.
            if (i > 0 && keys[i] == keys[i - 1]) {
                continue;
            }
            // The shift takes back the high half and the int cast keeps the low half. Writing into
            // con in place is fine because the loop reads only from keys.
            con[2 * n] = (int) (keys[i] >> 32);
            con[2 * n + 1] = (int) keys[i];
            n++;
        }
        ncon = n;
    }

    /**
     * Finds the bounding box of the vertices. A model without vertices gets an empty box at the
     * origin.
     */
    public void findBB() {
        if (nvert <= 0) {
            xmin = xmax = ymin = ymax = zmin = zmax = 0;
            return;
        }
        // Seeded from vertex 0, so the loop starts at vertex 1 and a single vertex gives a box of
        // zero size around it.
        xmin = xmax = vert[0];
        ymin = ymax = vert[1];
        zmin = zmax = vert[2];
        for (int i = 1; i < nvert; i++) {
            float x = vert[3 * i];
            float y = vert[3 * i + 1];
            float z = vert[3 * i + 2];
            if (x < xmin) xmin = x;
            if (x > xmax) xmax = x;
            if (y < ymin) ymin = y;
            if (y > ymax) ymax = y;
            if (z < zmin) zmin = z;
            if (z > zmax) zmax = z;
        }
    }

    private void transform() {
        // Skipped while the screen positions are current; with no vertices tvert stays null.
        if (transformed || nvert <= 0) {
            return;
        }
        // tvert is reused while it is large enough and replaced only when the model has grown past
        // it; each vertex takes 3 ints.
        if (tvert == null || tvert.length < 3 * nvert) {
            tvert = new int[3 * nvert];
        }
        mat.transform(vert, tvert, nvert);
        transformed = true;
    }

    /**
     * Draws the segments, each shaded by the depth of its nearer end.
     */
    public void paint(Graphics g) {
        // This return also keeps paint from reading tvert before transform has ever filled it.
        if (nvert <= 0) {
            return;
        }
        transform();
        // The caller's colour is saved and put back at the end, because every segment changes it.
        Color old = g.getColor();
        for (int i = 0; i < ncon; i++) {
            int a = 3 * con[2 * i];
            int b = 3 * con[2 * i + 1];
            // The nearer end has the smaller depth. The value is clamped into 0..15 so it always
            // indexes shades; for example, ends at depths 3 and 9 give shade 3, a grey of 34.
            int depth = Math.min(tvert[a + 2], tvert[b + 2]);
            if (depth < 0) depth = 0;
            if (depth >= shades.length) depth = shades.length - 1;
            g.setColor(shades[depth]);
            g.drawLine(tvert[a], tvert[a + 1], tvert[b], tvert[b + 1]);
        }
        g.setColor(old);
    }
}

/*
 * Holds a 3×4 affine matrix in twelve float fields, one row per output coordinate with the offset
 * last. Every operation rewrites whole rows, so it acts on the result of the transformation built
 * so far. transform applies the finished matrix to packed x, y, z triples and truncates the
 * results to ints.
 */
package com.lannovan.util;

/**
 * An affine transformation of 3D space. Each operation (rotation, scale, translation, mult) is
 * applied after the transformation built so far, so a sequence of calls reads in the order the
 * steps happen to a point. Angles are in degrees.
 */
public class Matrix3D {

    // x' = xx*x + xy*y + xz*z + xo, and likewise for y' and z'
    private float xx, xy, xz, xo;
    private float yx, yy, yz, yo;
    private float zx, zy, zz, zo;

    public Matrix3D() {
        unit();
    }

    /**
     * Reset to the identity.
     */
    public void unit() {
        xx = 1; xy = 0; xz = 0; xo = 0;
        yx = 0; yy = 1; yz = 0; yo = 0;
        zx = 0; zy = 0; zz = 1; zo = 0;
    }

    public void translate(float x, float y, float z) {
        // Only the offsets change, so the shift happens after all earlier steps.
        xo += x;
        yo += y;
        zo += z;
    }

    public void scale(float xf, float yf, float zf) {
        // The offsets are scaled too, so an earlier translation is scaled as well:
        // translate(1,0,0) followed by scale(2,1,1) takes the origin to x = 2.
        xx *= xf; xy *= xf; xz *= xf; xo *= xf;
        yx *= yf; yy *= yf; yz *= yf; yo *= yf;
        zx *= zf; zy *= zf; zz *= zf; zo *= zf;
    }

    /**
     * Rotate about the x axis: y turns towards z.
     */
    public void xrot(double theta) {
        double r = Math.toRadians(theta);
        float c = (float)Math.cos(r);
        float s = (float)Math.sin(r);
        // The new y row is y·c − z·s and the new z row is y·s + z·c. At 90° (c ≈ 0, s = 1), the
        // point (0,1,0) goes to (0,0,1).
        float nyx = yx * c - zx * s, nyy = yy * c - zy * s, nyz = yz * c - zz * s, nyo = yo * c - zo * s;
        float nzx = yx * s + zx * c, nzy = yy * s + zy * c, nzz = yz * s + zz * c, nzo = yo * s + zo * c;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /**
     * Rotate about the y axis: z turns towards x.
     */
    public void yrot(double theta) {
        double r = Math.toRadians(theta);
        float c = (float)Math.cos(r);
        float s = (float)Math.sin(r);
        // At 90° the new x row is the old z row and the new z row is the negated old x row, so
        // (0,0,1) goes to (1,0,0).
        float nxx = xx * c + zx * s, nxy = xy * c + zy * s, nxz = xz * c + zz * s, nxo = xo * c + zo * s;
        float nzx = zx * c - xx * s, nzy = zy * c - xy * s, nzz = zz * c - xz * s, nzo = zo * c - xo * s;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /**
     * Follow this transformation with rhs.
     */
    public void mult(Matrix3D rhs) {
        // Each new row is rhs's row times the current matrix, with rhs's offset added last. This
        // is rhs · this, so rhs acts after everything built so far.
        float nxx = rhs.xx * xx + rhs.xy * yx + rhs.xz * zx;
        float nxy = rhs.xx * xy + rhs.xy * yy + rhs.xz * zy;
        float nxz = rhs.xx * xz + rhs.xy * yz + rhs.xz * zz;
        float nxo = rhs.xx * xo + rhs.xy * yo + rhs.xz * zo + rhs.xo;

        float nyx = rhs.yx * xx + rhs.yy * yx + rhs.yz * zx;
        float nyy = rhs.yx * xy + rhs.yy * yy + rhs.yz * zy;
        float nyz = rhs.yx * xz + rhs.yy * yz + rhs.yz * zz;
        float nyo = rhs.yx * xo + rhs.yy * yo + rhs.yz * zo + rhs.yo;

        float nzx = rhs.zx * xx + rhs.zy * yx + rhs.zz * zx;
        float nzy = rhs.zx * xy + rhs.zy * yy + rhs.zz * zy;
        float nzz = rhs.zx * xz + rhs.zy * yz + rhs.zz * zz;
        float nzo = rhs.zx * xo + rhs.zy * yo + rhs.zz * zo + rhs.zo;

        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /**
     * Transform nvert points, x y z each, from v into integer coordinates in tv.
     */
    public void transform(float v[], int tv[], int nvert) {
        // v and tv must each hold at least 3·nvert values. The int cast truncates toward zero, so
        // 2.7 becomes 2 and −2.7 becomes −2.
        for (int i = 0; i < nvert * 3; i += 3) {
            float x = v[i];
            float y = v[i + 1];
            float z = v[i + 2];
            tv[i] = (int)(x * xx + y * xy + z * xz + xo);
            tv[i + 1] = (int)(x * yx + y * yy + z * yz + yo);
            tv[i + 2] = (int)(x * zx + y * zy + z * zz + zo);
        }
    }
}

package com.lorlabex.tools.imgloader.transgorm;

import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;

/** Base of the bitmap transforms that callers write; a subclass gives transform(). */
public abstract class TransformBitmap implements ITransformBitmap {
}

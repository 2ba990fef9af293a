/** Every test decodes images for real (one sandbox for all, so the one server replacement serves them all). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.br.talrolor;

import org.robolectric.annotation.GraphicsMode;

// STAND-IN for the device's GPU under Robolectric (README, "Stand-ins"), registered in
// src/test/resources/robolectric.properties. EGL has no host here: libGDX's probe for OpenGL ES 2.0
// answers yes, the GPU has no extensions, and gl() is a GL that draws nothing and answers 0, for
// tests that build game objects holding textures (no surface ever comes, so libGDX sets no GL).
package com.pribenia.marble.jungle;

import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected boolean supportsExtension(String extension) {
        return false;
    }

    public static GL20 gl() {
        // glGetString and other methods returning objects give null here, while a real GL answers
        // a string.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) ->
                method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
    }
}

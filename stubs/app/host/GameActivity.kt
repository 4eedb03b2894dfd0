// Stand-in for the host game app, which this SDK is embedded in and which is not part of it: an
// Activity whose content is a layout holding the game's render view, a GLSurfaceView that only clears.
package app.host

import android.app.Activity
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.widget.FrameLayout
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GameActivity : Activity() {
    lateinit var gameView: GLSurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameView = GLSurfaceView(this)
        gameView.setRenderer(object : GLSurfaceView.Renderer {
            override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {}

            override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}

            override fun onDrawFrame(gl: GL10) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
            }
        })
        setContentView(FrameLayout(this).apply { addView(gameView) })
    }
}

/*
 * Opens a camera through the Camera2 API on a private handler thread and streams its YUV_420_888
 * preview into an ImageReader; each frame is converted to NV21 and handed, with its width and
 * height, to onPreviewFrame. onResume stores the view size and opens the device, and the device's
 * open callback then builds the capture session at a preview size chosen from the view size and
 * the combined sensor and display rotation. onPause tears the camera down and stops the thread.
 * Flash and focus changes edit the one shared previewRequestBuilder and reissue the repeating
 * request.
 */
package com.elnorio.meirishuiyinxiangji.main.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.SparseIntArray
import android.view.Display
import android.view.Surface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.sybeza.util.logError
import com.sybeza.util.logInfo
import kotlin.math.abs

// 新的 camera2的api
class Camera2Loader(
    // 也可以不使用 AppCompatActivity 应该使用 LifecycleOwner
    private val activity: AppCompatActivity,
    private val onPreviewFrame: (data: ByteArray, width: Int, height: Int) -> Unit
) {
    companion object {
        private const val MAX_PREVIEW_WIDTH = 1920
        private const val MAX_PREVIEW_HEIGHT = 1080
        private val ORIENTATIONS = SparseIntArray()
        private const val TAG = "Camera2Loader"

        init {
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Lazy, so the system service is only looked up from the activity on first use, which is when
     * the camera is opened.
     */
    private val cameraManager by lazy {
        activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private lateinit var characteristics: CameraCharacteristics
    private lateinit var cameraId: String
    /**
     * Set from FLASH_INFO_AVAILABLE each time a camera is opened. While it is false, setFlashModel
     * leaves the request untouched.
     */
    private var flashSupported: Boolean = false

    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private lateinit var previewRequest: CaptureRequest


    /**
     * The handler and thread are created by openCamera and cleared by stopBackgroundThread. Every
     * camera callback, image listener and repeating request is posted to this handler.
     */
    private var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null
    private var imageReader: ImageReader? = null

    /**
     * Until onResume supplies the view size, these fall back to 1920x1080.
     */
    private var viewWidth = MAX_PREVIEW_WIDTH
    private var viewHeight = MAX_PREVIEW_HEIGHT
    private var previewRequestBuilder: CaptureRequest.Builder? = null

    /**
     * 后置摄像头
     */
    private var cameraFacing = CameraCharacteristics.LENS_FACING_BACK

    /**
     * Call this only once the view has a size. chooseOptimalSize treats a width of 0 as unknown
     * and returns 1920x1080.
     */
    fun onResume(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        // 打开相机
        openCamera()

    }

    fun switchCamera() {
        // LENS_FACING_FRONT is 0 and LENS_FACING_BACK is 1, so xor with 1 flips between them. The
        // old device is then closed and its thread stopped before the other lens is opened.
        cameraFacing = 1 xor cameraFacing
        onPause()
        openCamera()
    }

    /**
     * The camera is closed before its handler thread stops, so close callbacks still have a live
     * looper. A device whose open callback ran while the thread was stopping is closed after it.
     */
    fun onPause() {
        closeCamera()
        stopBackgroundThread()
        closeCamera()
    }


    fun isSupported(): Boolean {
        return flashSupported
    }


    /**
     * Does nothing until a session has been configured, because the builder is created only in
     * onConfigured. Otherwise it applies the current flash model to the shared builder and
     * replaces the running repeating request.
     */
    fun updateFlashModel() {
        previewRequestBuilder?.let {
            setFlashModel(it)
            captureSession?.setRepeatingRequest(it.build(), null, backgroundHandler)
        }
    }

    /**
     * Without the CAMERA permission it only logs and returns, so no thread is started. Any
     * exception during lookup or open is logged, and the thread is left running.
     */
    private fun openCamera() {
        // 确定是否有权限
        val cameraPermissionResult =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        // 有权限时，打开相机
        if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED) {
            logError(TAG, "无相机使用权限")
            return
        }
        // 开启线程
        startBackgroundThread()
        try {
            cameraId = getCameraId(cameraFacing)
            characteristics = cameraManager.getCameraCharacteristics(cameraId)
            // 是否支持闪关灯
            flashSupported =
                characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            // 打开相机 启动打开相机成功监听
            cameraManager.openCamera(cameraId, cameraStateCallback, backgroundHandler)
        } catch (e: Exception) {
            logError(TAG, "打开相机出现异常:${e.localizedMessage}")
        }
    }

    /**
     * If no camera reports the requested lens facing, or listing cameras throws, the facing
     * constant itself is used as the id. For example, the back lens falls back to "1".
     */
    private fun getCameraId(facing: Int): String {
        var cameraId = facing.toString()
        try {
            val cameraIdList = cameraManager.cameraIdList
            for (id in cameraIdList) {
                val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
                val lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                if (lensFacing != null && lensFacing == facing) {
                    cameraId = id
                    break
                }
            }
        } catch (e: CameraAccessException) {
            logError(TAG, "获取摄像头ID 出现异常:${e.localizedMessage}")
        }
        return cameraId
    }

    private fun chooseOptimalSize(
    ): Size {
        logInfo(TAG, "预览界面大小：width:$viewWidth height:$viewHeight")
        // A zero width means the view size is not known yet, so the 1920x1080 default is returned.
        if (viewWidth == 0) {
            return Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT)
        }

        // 获取相机设备支持的最优分辨率
        val map =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        if (map != null) {
            // 可用的预览尺寸列表
            val previewList = map.getOutputSizes(ImageFormat.YUV_420_888)
            // 传感器的方向
            // 若角度为90度或270度，则宽高要对调
            val rotation = getCameraOrientation()
            logInfo(TAG, "摄像头旋转角度:$rotation")
            // Stream sizes are given in sensor orientation. When the combined rotation is 90 or
            // 270, the view's height is the dimension to match. For a 1080x2160 portrait view at
            // 90 degrees, the target width is 2160.
            val exchanged: Boolean = when (rotation) {
                90, 270 -> true
                else -> false
            }
            val newWidth = if (exchanged) {
                viewHeight
            } else {
                viewWidth
            }
            return getSuitableSize(
                previewList, newWidth, getAspectRatio()
            )

        }

        return Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT)

    }

    fun isFrontCamera(): Boolean {
        return cameraFacing == CameraCharacteristics.LENS_FACING_FRONT
    }

    /**
     * Returns the clockwise angle, from 0 to 359, between the sensor and the current display. As a
     * side effect, it reloads cameraId and characteristics for the current lens.
     */
    fun getCameraOrientation(): Int {
        // 显示界面旋转角度
        val manager = activity.windowManager
        val display: Display = manager.defaultDisplay
        var degrees = when (display.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        cameraId = getCameraId(cameraFacing)
        characteristics = cameraManager.getCameraCharacteristics(cameraId)
        // 获取相机传感器旋转角度
        degrees = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
            ?: 0) + if (cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            degrees
        } else {
            -degrees
        }
        // Back lens with sensor 90 and display rotation 270: 90 - 270 = -180, and (-180 + 360) %
        // 360 = 180. Front lens with sensor 270 and display rotation 90: 360 % 360 = 0.
        return (degrees + 360) % 360
    }


    /**
     * Skips every size whose height is not width times aspectRatio, truncated to an int. Among the
     * sizes that remain, it returns the first exact width match, or else the one with the smallest
     * width difference. With target 1080 and ratio 0.5625, both 1920x1080 and 1280x720 pass the
     * ratio check, and 1280x720 wins with a bias of 200 against 840.
     */
    private fun getSuitableSize(
        choices: Array<Size>, viewWidth: Int,
        aspectRatio: Float
    ): Size {
        var bias = Int.MAX_VALUE
        var best = 0
        logInfo(TAG, "宽高比例 aspectRatio:${aspectRatio}")
        for ((i, option) in choices.withIndex()) {
            if ((option.width * aspectRatio).toInt() != option.height) {
                continue
            }
            val newBias = abs(viewWidth - option.width)
            if (newBias == 0) {
                return option
            } else if (bias > newBias) {
                bias = newBias
                best = i
            }
        }

        // If no size passes the ratio check, best stays 0 and the first size in the list is
        // returned.
        return choices[best]
    }


    private fun startBackgroundThread() {
        val thread = HandlerThread("Camera2Loader")
        thread.start()
        backgroundHandler = Handler(thread.looper)
        backgroundThread = thread
    }

    /**
     * quitSafely lets messages already queued run first, and join waits for the thread to end. The
     * fields are cleared only if the join is not interrupted.
     */
    private fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            logError(TAG, "stopBackgroundThread() 出现中断异常:${e.localizedMessage}")
        }
    }

    /**
     * onOpened, onDisconnected and onError run on backgroundHandler. A successful open goes
     * straight on to building the preview session.
     */
    private val cameraStateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            // 相机打开成功后，创建预览界面
            cameraDevice = camera
            createCameraPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
        }

        // An error is handled like a disconnect: the device is closed and the reference is
        // dropped.
        override fun onError(camera: CameraDevice, error: Int) {
            onDisconnected(camera)
        }
    }


    /**
     * Needs cameraDevice to be set and characteristics to be loaded. The reader holds at most 2
     * images, so each image has to be closed before more frames can be acquired.
     */
    private fun createCameraPreviewSession() {
        val previewSize = chooseOptimalSize()
        logInfo(TAG,"匹配的最佳显示尺寸:${previewSize}")
        // 创建ImageReader，接收预览图像的数据
        imageReader =
            ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 2)
        imageReader?.let { reader ->
            // 监听图像获取
            reader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler)

            cameraDevice?.createCaptureSession(
                listOf(reader.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // 创建捕获请求
                        val camera = cameraDevice ?: return
                        captureSession = session
                        // 创建一个适用于相机预览的请求
                        previewRequestBuilder =
                            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        // 向CaptureRequest.Builder添加surface
                        previewRequestBuilder!!.addTarget(reader.surface)
                        // 设置请求的捕获模式
                        previewRequestBuilder!!.set(
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON
                        )
                        // 设置闪关灯模式
                        previewRequestBuilder!!.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)

                        // The builder is kept in previewRequestBuilder so that updateFlashModel
                        // and triggerFocusArea can change it and reissue it later.
                        previewRequest = previewRequestBuilder!!.build()
                        // 启动相机重复采样
                        captureSession?.setRepeatingRequest(
                            previewRequest,
                            null, backgroundHandler
                        )
                    }

                    // A failed configuration is ignored, so no preview frames arrive and no error
                    // is reported.
                    override fun onConfigureFailed(session: CameraCaptureSession) {}
                }, backgroundHandler
            )
        }
    }

    /**
     * Runs on backgroundHandler for each frame. Conversion or callback errors are logged, and the
     * frame is dropped.
     */
    private val imageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        // continously acquire images as they become available
        val mImage = reader.acquireNextImage()
        try {
            // 需要对图像进行数据转换
            // 自制的format之后的数据
            val data = mImage.generateNV21Data()
            onPreviewFrame.invoke(data, mImage.width, mImage.height)
        } catch (e: Exception) {
            logError(TAG, "数据转换出现异常:${e.localizedMessage}")
        }
        // The image is closed even after an exception, which returns its buffer to the 2-image
        // reader.
        mImage.close()
    }

    /**
     * Maps FlashModel to FLASH_MODE: OPEN gives TORCH, while AUTO and CLOSE both give OFF.
     */
    private fun setFlashModel(requestBuilder: CaptureRequest.Builder) {
        if (!flashSupported) {
            return
        }
        when (getFlashModel()) {
            FlashModel.AUTO -> requestBuilder.set(
                CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_OFF
            )
            FlashModel.OPEN -> requestBuilder.set(
                CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_TORCH
            )
            FlashModel.CLOSE -> requestBuilder.set(
                CaptureRequest.FLASH_MODE,
                CaptureRequest.FLASH_MODE_OFF
            )
        }
    }

    /**
     * Closes the session first, then the device, then the reader, and clears each reference.
     * Calling it again is harmless because each step is null-checked.
     */
    private fun closeCamera() {
        try {
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
        } catch (e: InterruptedException) {
            logError(TAG, "关闭相机中断异常:${e.localizedMessage}")
        }
    }

    /**
     * Writes auto control and continuous-picture autofocus into the shared builder. These settings
     * remain in every request that updateFlashModel issues later.
     */
    fun triggerFocusArea() {
        previewRequestBuilder?.let {
            it.set(
                CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO
            );
            it.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
            captureSession?.setRepeatingRequest(it.build(), null, backgroundHandler)
        }
    }

}

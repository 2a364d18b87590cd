package preview

/**
 * The screen that hosts a CameraPreview (Camera_activity, which the preview casts it to).
 */
interface CameraPreviewHost

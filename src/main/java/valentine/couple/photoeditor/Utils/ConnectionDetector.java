package valentine.couple.photoeditor.Utils;

/**
 * Network check placeholder: DownloadService declares a field of this type and calls nothing on it.
 */
public class ConnectionDetector {
}

package cn.rendanor.sckjy.fragment.listener;

/**
 * Called by AuthFileAdapter when the delete icon of a certification file is tapped.
 */
public interface RemoveFileListener {
    void removeFile(String fileName);
}

/*
 * Watches a path and, once started, every folder beneath it as the tree stands at that moment,
 * reporting each event to one listener with the File it concerns. The outer FileObserver covers
 * the top path, startWatching adds one child observer per sub-folder found then, and stopWatching
 * stops and drops them all.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a file, or a folder and every folder under it, and tells the listener of each event with
 * the file it concerns.
 */
public class RecursiveFileObserver extends FileObserver {

    public interface EventListener {
        void onEvent(int event, File file);
    }

    private final String _path;
    private final int _mask;
    private final EventListener _listener;
    /**
     * Child observers created by startWatching, kept so stopWatching can stop each of them.
     */
    private final List<FileObserver> _children = new ArrayList<FileObserver>();

    public RecursiveFileObserver(String path, int mask, EventListener listener) {
        super(path, mask);
        _path = path;
        _mask = mask;
        _listener = listener;
    }

    @Override
    public synchronized void startWatching() {
        super.startWatching();
        List<File> folders = new ArrayList<File>();
        addFolders(new File(_path), folders);
        // Walks the tree breadth first, one observer per sub-folder.
        for (int i = 0; i < folders.size(); i++) {
            // The list grows while it is walked: each folder's sub-folders are appended, so the
            // loop ends only after the deepest level.
            final File folder = folders.get(i);
            addFolders(folder, folders);
            FileObserver child = new FileObserver(folder.getPath(), _mask) {
                @Override
                public void onEvent(int event, String path) {
                    // A null path means the event concerns the watched folder itself.
                    _listener.onEvent(event, path == null ? folder : new File(folder, path));
                }
            };
            child.startWatching();
            _children.add(child);
        }
    }

    private static void addFolders(File folder, List<File> folders) {
        File[] files = folder.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, and then nothing
        // is added.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file);
                }
            }
        }
    }

    @Override
    public synchronized void stopWatching() {
        super.stopWatching();
        for (FileObserver child : _children) {
            child.stopWatching();
        }
        // Clearing lets a later startWatching build a fresh set without keeping the stopped
        // observers.
        _children.clear();
    }

    @Override
    public void onEvent(int event, String path) {
        // As in the children, a null path maps to the watched path itself.
        _listener.onEvent(event, path == null ? new File(_path) : new File(_path, path));
    }
}

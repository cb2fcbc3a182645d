/*
 * Persists animated frames and a per-letter frame index as Java-serialized objects inside the
 * app-private "frames" directory. Each letterId gets one subdirectory holding a file per frame id
 * plus a file named "index". Loads take a read lock and saves a write lock on the target file's
 * path string in the shared KeyedLockManager. Each save creates the letter directory first through
 * ensureDir. Loads return null when the file is absent, so callers must handle a missing frame or
 * index.
 */
package app.store;

import android.annotation.SuppressLint;
import android.content.Context;

import app.boards.KeyedLockManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;

public final class AnimatedFrameStorage {

  public final File dir;
  public final KeyedLockManager lock = new KeyedLockManager();

  public AnimatedFrameStorage(Context context) {
    dir = context.getDir("frames", Context.MODE_PRIVATE);
  }

  public final void ensureDir(String letterId) throws IOException {
    File dir = new File(this.dir, letterId);
    if (!dir.exists()) {
      // A failed mkdir is accepted when the directory exists afterwards, for example when another
      // caller created it between the exists check and this call.
      if (!dir.mkdir() && !dir.isDirectory()) {
        throw new IOException(String.format("Can't create %s", dir.getAbsolutePath()));
      }
    }
  }

  public final AnimatedFrame loadFrame(String letterId, String frameId) throws IOException, ClassNotFoundException {
    File file = new File(new File(dir, letterId), frameId);
    if (file.exists()) {
      lock.lockRead(file.toString());
      try (ObjectInputStream in = new ObjectInputStream(
          new BufferedInputStream(new FileInputStream(file)))) {
        return (AnimatedFrame) in.readObject();
      } finally {
        lock.unlockRead(file.toString());
      }
    }
    return null;
  }

  @SuppressLint("CheckResult")
  public final AnimatedFrameIndex loadIndex(String letterId) throws IOException, ClassNotFoundException {
    File file = new File(new File(dir, letterId), "index");
    if (file.exists()) {
      try {
        lock.lockRead(file.toString());
        try (ObjectInputStream in = new ObjectInputStream(
            new BufferedInputStream(new FileInputStream(file)))) {
          return (AnimatedFrameIndex) in.readObject();
        }
      } finally {
        lock.unlockRead(file.toString());
      }
    }
    return null;
  }

  public final void saveFrame(String letterId, AnimatedFrame frame) throws IOException {
    File file = new File(new File(dir, letterId), frame.getId());
    // The lock is taken before ensureDir, so directory creation and the write happen while one
    // write lock is held.
    lock.lockWrite(file.toString());
    try {
      ensureDir(letterId);
      // FileOutputStream truncates an existing file, so saving a frame with an id already on disk
      // replaces the earlier frame.
      try (ObjectOutputStream out = new ObjectOutputStream(
          new BufferedOutputStream(new FileOutputStream(file)))) {
        out.writeObject(frame);
      }
    } finally {
      lock.unlockWrite(file.toString());
    }
  }

  public final void saveIndex(String letterId, AnimatedFrameIndex index) throws IOException {
    File file = new File(new File(dir, letterId), "index");
    lock.lockWrite(file.toString());
    try {
      ensureDir(letterId);
      try (ObjectOutputStream out = new ObjectOutputStream(
          new BufferedOutputStream(new FileOutputStream(file)))) {
        out.writeObject(index);
      }
    } finally {
      lock.unlockWrite(file.toString());
    }
  }
}

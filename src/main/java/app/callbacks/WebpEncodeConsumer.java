/*
 * Callback with three uses chosen by kind: showing a done popup after a delay, finishing a saved
 * recording, and encoding one animated frame into a WebP stream. In the frame case the frame is
 * flattened to RGB and encoded losslessly by libwebp. The resulting RIFF/WebP bytes are parsed
 * chunk by chunk until a VP8 or VP8L payload turns up, and that payload is appended to the
 * exporter's shared WriterState. The first frame also writes the file header, VP8X and optional
 * ANIM chunks. Frames must arrive in order, one per call, because firstFrame, state.enabled, frame
 * size and lastOffset carry over between calls.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.webp.libwebpJNI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;

import app.codec.Chunk;
import app.codec.ChunkWriter;
import app.codec.InputReader;
import app.codec.WriterState;
import attributes.ViewAttributes;
import export.WebpExporter;
import app.functions.PurchaseCallback;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.webpencoder.muxer.WebpChunkType;

public final class WebpEncodeConsumer implements PurchaseCallback {
    public final int kind;
    /**
     * Meaning depends on kind: a Handler, a RecordFragment or a WebpExporter.
     */
    public final Object target;
    /**
     * Second object for the branch: a PopupDone for kinds 0 and 1, or the Board whose palette
     * colours the frame.
     */
    public final Object extra;

    public WebpEncodeConsumer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object payload) throws IOException {
        switch (this.kind) {
            case 0:
                Handler handler = (Handler) target;
                PopupDone popupDone = (PopupDone) extra;
                // The payload is ignored, and the popup's done state appears 300 ms later on the
                // handler's thread.
                handler.postDelayed(popupDone::showDone, 300L);
                return;
            case 1:
                RecordFragment recordFragment = (RecordFragment) target;
                PopupDone popup = (PopupDone) extra;
                // The payload is the written file; the media-scanner broadcast makes the system
                // index it, and savedFile keeps it on the fragment.
                File file = (File) payload;
                popup.showDone();
                recordFragment.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                recordFragment.savedFile = file;
                return;
            default:
                WebpExporter holder = (WebpExporter) target;
                Board board = (Board) extra;
                AnimatedFrame animatedFrame = (AnimatedFrame) payload;
                // The frame's duration is stored before encoding; below it decides between ANMF
                // and a bare chunk, and it becomes the ANMF duration.
                holder.state.lastOffset = animatedFrame.getDuration();
                Bitmap bitmap = animatedFrame.getBitmapWithWhiteBackground(board.getPalette());
                if (bitmap == null) {
                    throw new NullPointerException("frame");
                }
                // Only the first frame sets the canvas size used by VP8X and by every ANMF chunk;
                // later frames do not change it.
                if (holder.firstFrame) {
                    holder.firstFrame = false;
                    holder.state.frameWidth = bitmap.getWidth();
                    holder.state.frameHeight = bitmap.getHeight();
                }
                // Three bytes per pixel, red, green and blue with no alpha; for example 64x48
                // needs 9216 bytes.
                byte[] byteArray = new byte[(bitmap.getWidth() * bitmap.getHeight() * 3)];
                int index = 0;
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        int pixel = bitmap.getPixel(x, y);
                        // Transparent pixels become white
                        if (pixel == 0) {
                            pixel = -1;
                        }
                        // Channels come from the ARGB int in row-major order, three bytes per
                        // pixel: for 0xFF336699, red is 0x33, green 0x66 and blue 0x99, written at
                        // index, index+1 and index+2.
                        int greenIndex = index + 1;
                        byteArray[index] = (byte) ((pixel >> 16) & 255);
                        int blueIndex = greenIndex + 1;
                        byteArray[greenIndex] = (byte) ((pixel >> 8) & 255);
                        index = blueIndex + 1;
                        byteArray[blueIndex] = (byte) (pixel & 255);
                    }
                }
                // Stride is width*3 because rows are tightly packed; the output is a complete
                // RIFF/WebP file that is read back below.
                byte[] encoded = libwebpJNI.wrap_WebPEncodeLosslessRGB(byteArray, 1, 1, ViewAttributes.outputSize, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 3);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);
                WriterState state = holder.state;
                InputReader reader = new InputReader(inputStream);
                byte[] tag = new byte[4];
                // The first four bytes must be the RIFF tag, or the frame fails with IOException.
                reader.readInto(4, tag);
                if (!InputReader.matchesTag(tag, 'R', 'I', 'F', 'F')) {
                    throw new IOException("Expected RIFF file.");
                }
                // The RIFF size counts bytes after its first 8, so size + 8 - 1 is the index of
                // the last byte; a size of 1000 gives 1007, which is checked against position once
                // no tag bytes remain.
                reader.bytesRead = reader.readLittleEndianInt(4) + 8 - 1;
                reader.readInto(4, tag);
                if (!InputReader.matchesTag(tag, 'W', 'E', 'B', 'P')) {
                    throw new IOException("Expected Webp file.");
                }
                Chunk chunk;
                // Read chunks until one carries a frame payload
                while (true) {
                    tag = new byte[4];
                    // A positive count means another FourCC was read; otherwise the stream is
                    // exhausted.
                    if (reader.readInto(4, tag) > 0) {
                        int vp8Size;
                        if (InputReader.matchesTag(tag, 'V', 'P', '8', ' ')) {
                            vp8Size = reader.readLittleEndianInt(4);
                            chunk = new Chunk(WebpChunkType.VP8);
                            chunk.lossless = false;
                            chunk.payload = reader.readFully(vp8Size);
                            String.format("VP8: bytes = %d", new Object[]{Integer.valueOf(vp8Size)});
                        } else if (InputReader.matchesTag(tag, 'V', 'P', '8', 'L')) {
                            vp8Size = reader.readLittleEndianInt(4);
                            // The expected VP8L size is the whole file minus 20 bytes (12 of RIFF
                            // header and 8 of chunk header); for 1008 bytes that is 988, which
                            // replaces a disagreeing header value after logging it.
                            int fixedSize = ((reader.bytesRead + 1) - 8) - 12;
                            if (vp8Size != fixedSize) {
                                Log.e("WebpReader", "Wrong chunk size! Current size: " + vp8Size + " fixed size: " + fixedSize);
                                vp8Size = fixedSize;
                            }
                            Chunk chunk2 = new Chunk(WebpChunkType.VP8L);
                            chunk2.lossless = true;
                            chunk2.payload = reader.readFully(vp8Size);
                            String.format("VP8L: bytes = %d", new Object[]{Integer.valueOf(vp8Size)});
                            chunk = chunk2;
                        } else if (InputReader.matchesTag(tag, 'V', 'P', '8', 'X')) {
                            // VP8X must carry exactly 10 bytes: 4 flag bytes, then 3-byte width
                            // and height.
                            if (reader.readLittleEndianInt(4) != 10) {
                                throw new IOException("Expected 10 bytes for VP8X.");
                            }
                            chunk = new Chunk(WebpChunkType.VP8X);
                            byte[] flagBytes = new byte[4];
                            reader.readInto(4, flagBytes);
                            // BitSet.valueOf numbers bits from the least significant bit of the
                            // first byte, so bit 0 is the flag byte's lowest bit.
                            BitSet result = BitSet.valueOf(flagBytes);
                            chunk.reservedFlag = result.get(0);
                            chunk.hasAnimation = result.get(1);
                            chunk.hasXmp = result.get(2);
                            chunk.hasExif = result.get(3);
                            chunk.hasAlpha = result.get(4);
                            chunk.width = reader.readLittleEndianInt(3);
                            chunk.height = reader.readLittleEndianInt(3);
                            String.format("", new Object[]{Integer.valueOf(chunk.width), Integer.valueOf(chunk.height)});
                        } else if (InputReader.matchesTag(tag, 'A', 'N', 'I', 'M')) {
                            // The ANIM body is 6 bytes: a 4-byte background colour and a 2-byte
                            // loop count.
                            if (reader.readLittleEndianInt(4) != 6) {
                                throw new IOException("Expected 6 bytes for ANIM.");
                            }
                            chunk = new Chunk(WebpChunkType.ANIM);
                            chunk.backgroundColor = reader.readLittleEndianInt(4);
                            chunk.loopCount = reader.readLittleEndianInt(2);
                            String.format("ANIM: loops = %d", new Object[]{Integer.valueOf(chunk.loopCount)});
                        } else if (InputReader.matchesTag(tag, 'A', 'N', 'M', 'F')) {
                            vp8Size = reader.readLittleEndianInt(4);
                            chunk = new Chunk(WebpChunkType.ANMF);
                            chunk.offsetX = reader.readLittleEndianInt(3);
                            chunk.offsetY = reader.readLittleEndianInt(3);
                            chunk.width = reader.readLittleEndianInt(3);
                            chunk.height = reader.readLittleEndianInt(3);
                            chunk.duration = reader.readLittleEndianInt(3);
                            byte[] frameFlags = new byte[1];
                            reader.readInto(1, frameFlags);
                            BitSet result2 = BitSet.valueOf(frameFlags);
                            // Blending is bit 1 and disposal bit 0 of the single flag byte.
                            chunk.skipBlending = result2.get(1);
                            chunk.disposeToBackground = result2.get(0);
                            frameFlags = new byte[4];
                            reader.readInto(4, frameFlags);
                            if (InputReader.matchesTag(frameFlags, 'V', 'P', '8', 'L')) {
                                chunk.lossless = true;
                            } else if (InputReader.matchesTag(frameFlags, 'V', 'P', '8', ' ')) {
                                chunk.lossless = false;
                            } else {
                                throw new IOException("Not supported ANMF payload.");
                            }
                            // The embedded chunk's own size is read and discarded; the payload
                            // length comes from the outer ANMF size.
                            reader.readLittleEndianInt(4);
                            // 16 bytes of frame fields plus the 8-byte embedded chunk header are
                            // subtracted; an ANMF size of 524 leaves a 500-byte payload.
                            vp8Size -= 24;
                            chunk.payload = reader.readFully(vp8Size);
                            String.format("ANMF: size = %dx%d, offset = %dx%d, duration = %d, bytes = %d", new Object[]{Integer.valueOf(chunk.width), Integer.valueOf(chunk.height), Integer.valueOf(chunk.offsetX), Integer.valueOf(chunk.offsetY), Integer.valueOf(chunk.duration), Integer.valueOf(vp8Size)});
                        } else {
                            // Any other tag aborts the frame with IOException.
                            throw new IOException(String.format("Not supported FourCC: %c.%c.%c.%c.", new Object[]{Byte.valueOf(tag[0]), Byte.valueOf(tag[1]), Byte.valueOf(tag[2]), Byte.valueOf(tag[3])}));
                        }
                    } else if (reader.bytesRead != reader.position) {
                        throw new IOException(String.format("Header has wrong file size: %d, expected: %d", new Object[]{Integer.valueOf(reader.bytesRead), Integer.valueOf(reader.position)}));
                    } else {
                        chunk = null;
                    }
                    // VP8X and ANIM chunks have no payload and fall through to the next pass; a
                    // null chunk means the stream ended without a payload.
                    if (chunk == null) {
                        throw new IOException("Can not find chunk with payload.");
                    }
                    byte[] data = chunk.payload;
                    if (data != null) {
                        boolean isLossless = chunk.lossless;
                        // Only the first payload writes the file header, and clearing enabled
                        // keeps later frames from writing it again; here the RIFF size field is
                        // written as zero.
                        if (state.enabled) {
                            state.enabled = false;
                            ChunkWriter chunkWriter = state.writer;
                            chunkWriter.writeBytes(4, new byte[]{'R', 'I', 'F', 'F'});
                            chunkWriter.writeLittleEndianInt(0, 4);
                            chunkWriter.writeBytes(4, new byte[]{'W', 'E', 'B', 'P'});
                            Chunk vp8x = new Chunk(WebpChunkType.VP8X);
                            // The file is marked animated when lastIndex is at least 0 and the
                            // first frame's duration is positive.
                            vp8x.hasAnimation = state.lastIndex >= 0 && state.lastOffset > 0;
                            vp8x.hasAlpha = false;
                            vp8x.hasExif = false;
                            vp8x.hasXmp = false;
                            vp8x.reservedFlag = false;
                            // VP8X stores canvas size minus one, as WebP requires; 64x48 is
                            // written as 63 and 47.
                            vp8x.width = state.frameWidth - 1;
                            vp8x.height = state.frameHeight - 1;
                            state.writer.writeChunk(vp8x);
                            if (vp8x.hasAnimation) {
                                Chunk chunk4 = new Chunk(WebpChunkType.ANIM);
                                // -1 sets every byte of the background colour to 255, and
                                // lastIndex becomes the loop count.
                                chunk4.backgroundColor = -1;
                                chunk4.loopCount = state.lastIndex;
                                state.writer.writeChunk(chunk4);
                            }
                        }
                        // Checked again for each frame because lastOffset changes per call: an
                        // animated frame is wrapped in a full-canvas ANMF at offset 0,0 with its
                        // own duration, and otherwise the bare VP8 or VP8L chunk is written.
                        boolean hasLossyAlpha = state.lastIndex >= 0 && state.lastOffset > 0;
                        if (hasLossyAlpha) {
                            Chunk anmf = new Chunk(WebpChunkType.ANMF);
                            anmf.offsetX = 0;
                            anmf.offsetY = 0;
                            anmf.width = state.frameWidth - 1;
                            anmf.height = state.frameHeight - 1;
                            anmf.duration = state.lastOffset;
                            anmf.lossless = isLossless;
                            anmf.payload = data;
                            anmf.skipBlending = false;
                            anmf.disposeToBackground = false;
                            state.writer.writeChunk(anmf);
                        } else {
                            Chunk frame = new Chunk(isLossless ? WebpChunkType.VP8L : WebpChunkType.VP8);
                            frame.lossless = isLossless;
                            frame.payload = data;
                            state.writer.writeChunk(frame);
                        }
                        // The stream is closed only on this success path, after the frame's chunk
                        // is written.
                        inputStream.close();
                        return;
                    }
                }
        }
    }
}

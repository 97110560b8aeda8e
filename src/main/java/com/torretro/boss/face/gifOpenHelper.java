/*
 * Decodes a whole GIF eagerly. read buffers the stream, decode walks the blocks, and each image is
 * LZW-decoded, painted onto one full-size canvas and copied into a Bitmap together with its delay.
 * Graphic control values are parsed into fields, used by the next image, then reset. data and pos
 * are a shared read cursor for readByte, readShort and the block readers, and data is dropped
 * after read so only frames stay in memory. nextBitmap's cursor starts at frame 0, so its first
 * call returns the second frame.
 */
package com.torretro.boss.face;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码：read读入整个GIF并解出每一帧(已按处置方式合成到整个画布)。
 * getImage是第一帧，nextBitmap依次取后面的帧(到末尾后从头再来)。
 */
public class gifOpenHelper {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** GIF里延时为0的帧按这个时长显示(毫秒) */
	private static final int DEFAULT_DELAY = 100;
	/**
	 * With 12-bit codes at most, there are 4096 LZW table entries; this sizes the prefix, suffix
	 * and stack arrays.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private List<Bitmap> frames = new ArrayList<Bitmap>();
	private List<Integer> delays = new ArrayList<Integer>();
	private int frameIndex;

	private byte[] data;
	private int pos;

	private int width;
	private int height;
	private int[] gct;

	// 图形控制扩展，作用于下一帧
	private int disposal;
	private boolean transparency;
	private int transIndex;
	private int delay;

	public gifOpenHelper() {
	}

	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		frameIndex = 0;
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pos = 0;
		try {
			// Reading past the end makes readByte throw ArrayIndexOutOfBoundsException, which this
			// catch also covers.
			return decode();
		} catch (IndexOutOfBoundsException e) {
			// 数据不完整：已解出的帧照样可用
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		} finally {
			data = null;
		}
	}

	public Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * @return 第n帧的显示时长(毫秒)，没有这一帧时为-1
	 */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : -1;
	}

	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		// For example, with 3 frames and the cursor at 2, the next call wraps to frame 0.
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	private int decode() {
		// Only the "GIF" signature is checked, and the version bytes are skipped by jumping to
		// offset 6; 13 bytes cover the header plus the screen descriptor.
		if (data.length < 13 || !new String(data, 0, 3).equals("GIF")) {
			return STATUS_FORMAT_ERROR;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // 背景色索引
		readByte(); // 像素宽高比
		// The top bit marks a global table and the low 3 bits give its size, so 7 means 2 << 7 =
		// 256 colours.
		gct = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

		// Starts as all zeros, which ARGB_8888 shows as fully transparent.
		int[] canvas = new int[width * height];
		int[] saved = null;
		int lastDisposal = 0;
		int lx = 0, ly = 0, lw = 0, lh = 0;

		while (pos < data.length) {
			int code = readByte();
			if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readByte(); // 块大小，总是4
					int p = readByte();
					// Disposal is bits 2 to 4 of the packed byte; only 2, which clears, and 3,
					// which restores, change the canvas below.
					disposal = (p >> 2) & 7;
					transparency = (p & 1) != 0;
					// Stored in hundredths of a second, so 5 becomes 50 ms.
					delay = readShort() * 10;
					transIndex = readByte();
					skipBlocks();
				} else {
					skipBlocks();
				}
			} else if (code == 0x2C) {
				// 先处理上一帧的处置方式
				if (lastDisposal == 2) {
					// Clears only the previous frame's rectangle, clipped to the canvas.
					for (int y = ly; y < ly + lh && y < height; y++) {
						for (int x = lx; x < lx + lw && x < width; x++) {
							canvas[y * width + x] = 0;
						}
					}
				} else if (lastDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				lx = readShort();
				ly = readShort();
				lw = readShort();
				lh = readShort();
				int p = readByte();
				boolean interlace = (p & 0x40) != 0;
				// A local table overrides the global one for this image only.
				int[] act = (p & 0x80) != 0 ? readColorTable(2 << (p & 7)) : gct;
				if (act == null) {
					return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
				}
				if (disposal == 3) {
					// The snapshot is taken before drawing, so disposal 3 on the next image can
					// undo this frame.
					saved = canvas.clone();
				}
				byte[] pixels = decodeImageData(lw * lh);
				drawFrame(canvas, pixels, act, lx, ly, lw, lh, interlace);
				// Each Bitmap holds the whole composited canvas, not just this image's rectangle.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay > 0 ? delay : DEFAULT_DELAY);
				lastDisposal = disposal;
				// Reset so that a later image without its own control extension gets defaults
				// instead of this frame's settings.
				disposal = 0;
				transparency = false;
				delay = 0;
			} else if (code == 0x3B) {
				break;
			} else {
				break;
			}
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	private void drawFrame(int[] canvas, byte[] pixels, int[] act, int fx, int fy, int fw, int fh, boolean interlace) {
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2 and every 2nd from 1. For fh = 10 this gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int line = 0;
		for (int i = 0; i < fh; i++) {
			int row = i;
			if (interlace) {
				while (line >= fh && pass < 4) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					case 4:
						line = 1;
						inc = 2;
						break;
					}
				}
				row = line;
				line += inc;
			}
			int y = fy + row;
			if (y >= height) {
				continue;
			}
			for (int x = 0; x < fw; x++) {
				int cx = fx + x;
				if (cx >= width) {
					break;
				}
				// The source index follows decode order i, while the destination uses the
				// interlace-mapped row.
				int index = pixels[i * fw + x] & 0xff;
				// Transparent pixels keep what the canvas already holds, which lets each frame
				// build on earlier ones.
				if (transparency && index == transIndex) {
					continue;
				}
				if (index < act.length) {
					canvas[y * width + cx] = act[index];
				}
			}
		}
	}

	/**
	 * LZW解码，返回每个像素的颜色索引
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		// This is the minimum code size: 8 gives a clear code of 256, an end code of 257, a first
		// free code of 258 and starting codes of 9 bits.
		int dataSize = readByte();
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, first = 0, top = 0, pi = 0;
		boolean done = false;
		int blockSize;
		while ((blockSize = readByte()) > 0) {
			int end = pos + blockSize;
			while (pos < end) {
				// Codes are packed least significant bit first, so each new byte is placed above
				// the bits still pending.
				datum += readByte() << bits;
				bits += 8;
				while (!done && bits >= codeSize) {
					int code = datum & codeMask;
					datum >>= codeSize;
					bits -= codeSize;
					if (code == clear) {
						codeSize = dataSize + 1;
						codeMask = (1 << codeSize) - 1;
						available = clear + 2;
						oldCode = -1;
						continue;
					}
					// A code past the next free slot cannot be valid, so this image stops
					// decoding; the outer loops still consume its remaining sub-blocks.
					if (code == endOfInformation || code > available) {
						done = true;
						break;
					}
					if (oldCode == -1) {
						if (pi < npix) {
							pixels[pi++] = suffix[code];
						}
						oldCode = code;
						first = code;
						continue;
					}
					int inCode = code;
					// The code being defined right now stands for the previous string plus that
					// string's own first byte.
					if (code == available) {
						pixelStack[top++] = (byte) first;
						code = oldCode;
					}
					while (code >= clear) {
						pixelStack[top++] = suffix[code];
						code = prefix[code];
					}
					first = suffix[code] & 0xff;
					pixelStack[top++] = (byte) first;
					if (available < MAX_STACK_SIZE) {
						prefix[available] = (short) oldCode;
						suffix[available] = (byte) first;
						available++;
						// Widens codes when the table fills the current width, so 9 bits become 10
						// once available reaches 512 and the mask goes from 511 to 1023; nothing
						// widens past 4096 entries.
						if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
							codeSize++;
							codeMask += available;
						}
					}
					oldCode = inCode;
					// The stack holds the string reversed, so popping emits it in order; output
					// beyond npix is dropped.
					while (top > 0) {
						top--;
						if (pi < npix) {
							pixels[pi++] = pixelStack[top];
						}
					}
				}
			}
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Every colour is stored as opaque ARGB.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void skipBlocks() {
		int blockSize;
		// A zero-length block ends the sequence.
		while ((blockSize = readByte()) > 0) {
			pos += blockSize;
		}
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}

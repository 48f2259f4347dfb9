package com.Ixmetia.i7_MVSHD.voiceTalk;

import java.util.Arrays;

/**
 * The four talk codecs of VoiceTalkManager's audio type, written from the ITU-T descriptions:
 * 0 G.722 (64 kbit/s, 16 kHz), 1 G.711 mu-law, 2 G.711 A-law, 3 G.726 at 32 kbit/s (two codes a
 * byte, the first in the low nibble as in RFC 3551). Frames are 40 ms. The ADPCM codecs keep state,
 * so one instance either encodes or decodes one stream.
 */
class AudioCodec {

	private static final int[] QMF = { 3, -11, -11, 53, 12, -156, 32, 362, -210, -805, 951, 3876,
			3876, 951, -805, -210, 362, 32, -156, 12, 53, -11, -11, 3 };
	private static final int[] Q6 = { 0, 35, 72, 110, 150, 190, 233, 276, 323, 370, 422, 473, 530,
			587, 650, 714, 786, 858, 940, 1023, 1121, 1219, 1339, 1458, 1612, 1765, 1980, 2195, 2557,
			2919 };
	private static final int[] QM6 = { -136, -136, -136, -136, -24808, -21904, -19008, -16704,
			-14984, -13512, -12280, -11192, -10232, -9360, -8576, -7856, -7192, -6576, -6000, -5456,
			-4944, -4464, -4008, -3576, -3168, -2776, -2400, -2032, -1688, -1360, -1040, -728, 24808,
			21904, 19008, 16704, 14984, 13512, 12280, 11192, 10232, 9360, 8576, 7856, 7192, 6576, 6000,
			5456, 4944, 4464, 4008, 3576, 3168, 2776, 2400, 2032, 1688, 1360, 1040, 728, 432, 136,
			-432, -136 };
	private static final int[] QM4 = { 0, -20456, -12896, -8968, -6288, -4240, -2584, -1200, 20456,
			12896, 8968, 6288, 4240, 2584, 1200, 0 };
	// log scale factor multipliers of the lower band, by 4-bit code
	private static final int[] WL = { -60, 3042, 1198, 538, 334, 172, 58, -30, 3042, 1198, 538,
			334, 172, 58, -30, -60 };
	private static final int[] QM2 = { -7408, -1616, 7408, 1616 };
	private static final int[] ILB = { 2048, 2093, 2139, 2186, 2233, 2282, 2332, 2383, 2435, 2489,
			2543, 2599, 2656, 2714, 2774, 2834, 2896, 2960, 3025, 3091, 3158, 3228, 3298, 3371, 3444,
			3520, 3597, 3676, 3756, 3838, 3922, 4008 };
	// G.726 32 kbit/s by code magnitude: decision levels, log outputs, W(I) and F(I)
	private static final int[] QTAB = { -124, 80, 178, 246, 300, 349, 400 };
	private static final int[] DQLN = { -2048, 4, 135, 213, 273, 323, 373, 425 };
	private static final int[] WI = { -12, 18, 41, 64, 112, 198, 355, 1122 };
	private static final int[] FI = { 0, 0, 0, 1, 1, 1, 3, 7 };

	private final int mType;
	private final int mSampleRate;
	/** samples in one recorded frame (40 ms) */
	private final int mFrameSamples;

	// G.722: QMF delay line, its two tap sums, the lower and higher band
	private final int[] mX = new int[24];
	private final int[] mSum = new int[2];
	private final Band[] mBand = { new Band(32), new Band(8) };

	// G.726: scale factors, speed control, tone flag, predictor and its delay lines
	private int mYl = 34816;
	private int mYu = 544;
	private int mDms;
	private int mDml;
	private int mAp;
	private int mTd;
	private final int[] mA = new int[2];
	private final int[] mB = new int[6];
	private final int[] mPk = new int[2];
	private final int[] mDq = { 32, 32, 32, 32, 32, 32 };
	private final int[] mSr = { 32, 32 };

	AudioCodec(int type) {
		mType = type;
		mSampleRate = type == 0 ? 16000 : 8000;
		mFrameSamples = mSampleRate / 25;
	}

	int getSampleRate() {
		return mSampleRate;
	}

	int getFrameSamples() {
		return mFrameSamples;
	}

	/** Encodes n 16-bit samples (n even). */
	byte[] encode(short[] pcm, int n) {
		byte[] out = new byte[mType == 0 || mType == 3 ? n / 2 : n];
		for (int i = 0; i < out.length; i++) {
			if (mType == 0) {
				out[i] = (byte) g722Encode(pcm[2 * i], pcm[2 * i + 1]);
			} else if (mType == 3) {
				out[i] = (byte) (g726(-1, pcm[2 * i] >> 2) | g726(-1, pcm[2 * i + 1] >> 2) << 4);
			} else {
				out[i] = (byte) (mType == 1 ? ulaw(pcm[i]) : alaw(pcm[i]));
			}
		}
		return out;
	}

	/** Decodes len bytes to 16-bit little-endian samples. */
	byte[] decode(byte[] data, int len) {
		int per = mType == 0 || mType == 3 ? 2 : 1;
		byte[] out = new byte[len * per * 2];
		int[] s = new int[2];
		for (int i = 0, k = 0; i < len; i++) {
			int c = data[i] & 0xFF;
			if (mType == 0) {
				g722Decode(c, s);
			} else if (mType == 3) {
				s[0] = sat(g726(c & 15, 0) << 2);
				s[1] = sat(g726(c >> 4, 0) << 2);
			} else {
				s[0] = mType == 1 ? unulaw(c) : unalaw(c);
			}
			for (int j = 0; j < per; j++) {
				out[k++] = (byte) s[j];
				out[k++] = (byte) (s[j] >> 8);
			}
		}
		return out;
	}

	// ---- G.711 ----

	static int ulaw(int x) {
		int m = Math.min(Math.abs(x >> 2), 8158) + 33;
		int e = 31 - Integer.numberOfLeadingZeros(m) - 5;
		return ~((x < 0 ? 0x80 : 0) | e << 4 | (m >> (e + 1)) & 0x0F) & 0xFF;
	}

	static int unulaw(int u) {
		u = ~u & 0xFF;
		int m = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 7)) - 0x84;
		return (u & 0x80) != 0 ? -m : m;
	}

	static int alaw(int x) {
		int m = (x < 0 ? ~x : x) >> 3;
		int e = m < 32 ? 0 : 31 - Integer.numberOfLeadingZeros(m) - 4;
		return ((x < 0 ? 0 : 0x80) | e << 4 | (m >> Math.max(e, 1)) & 0x0F) ^ 0x55;
	}

	static int unalaw(int a) {
		a ^= 0x55;
		int e = (a >> 4) & 7;
		int m = a & 0x0F;
		int v = (e == 0 ? (m << 1) + 1 : ((m | 0x10) << e) + (1 << (e - 1))) << 3;
		return (a & 0x80) != 0 ? v : -v;
	}

	// ---- G.722 ----

	private static int sat(int v) {
		return Math.max(-32768, Math.min(32767, v));
	}

	/** Shifts two values into the QMF delay line and sums its even and odd taps. */
	private void qmf(int newer, int older) {
		System.arraycopy(mX, 0, mX, 2, 22);
		mX[0] = newer;
		mX[1] = older;
		mSum[0] = mSum[1] = 0;
		for (int i = 0; i < 24; i++) {
			mSum[i & 1] += QMF[i] * mX[i];
		}
	}

	private int g722Encode(int s0, int s1) {
		qmf(s1, s0);
		Band lo = mBand[0];
		Band hi = mBand[1];
		// lower band: 6-bit quantizer, the predictor follows its 4 leading bits
		int el = sat(((mSum[0] + mSum[1]) >> 14) - lo.mS);
		int wd = el >= 0 ? el : -(el + 1);
		int i = 1;
		while (i < 30 && wd >= (Q6[i] * lo.mDet) >> 12) {
			i++;
		}
		int il = el < 0 ? (i <= 2 ? 64 - i : 34 - i) : 62 - i;
		lo.adapt(QM4[il >> 2], WL[il >> 2], 18432, 8);
		// higher band: 2-bit quantizer
		int eh = sat(((mSum[0] - mSum[1]) >> 14) - hi.mS);
		wd = eh >= 0 ? eh : -(eh + 1);
		int ih = (eh < 0 ? 0 : 2) | (wd >= (564 * hi.mDet) >> 12 ? 0 : 1);
		hi.adapt(QM2[ih], (ih & 1) != 0 ? -214 : 798, 22528, 10);
		return ih << 6 | il;
	}

	private void g722Decode(int c, int[] out) {
		Band lo = mBand[0];
		Band hi = mBand[1];
		int il = c & 0x3F;
		int ih = c >> 6;
		int rl = Math.max(-16384, Math.min(16383, lo.mS + ((lo.mDet * QM6[il]) >> 15)));
		int rh = Math.max(-16384, Math.min(16383, hi.mS + ((hi.mDet * QM2[ih]) >> 15)));
		lo.adapt(QM4[il >> 2], WL[il >> 2], 18432, 8);
		hi.adapt(QM2[ih], (ih & 1) != 0 ? -214 : 798, 22528, 10);
		qmf(rl - rh, rl + rh);
		out[0] = sat(mSum[0] >> 11);
		out[1] = sat(mSum[1] >> 11);
	}

	/** One G.722 sub-band: scale factor and pole-zero predictor. */
	private static class Band {
		private int mDet;
		private int mNb;
		private int mS;
		private int mSz;
		private final int[] mA = new int[3];
		private final int[] mB = new int[7];
		private final int[] mD = new int[7];
		private final int[] mP = new int[3];
		private final int[] mR = new int[3];

		Band(int det) {
			mDet = det;
		}

		/** Inverse quantizes with qm, adapts the scale factor and then the predictor. */
		void adapt(int qm, int wl, int nbMax, int shift) {
			int dq = (mDet * qm) >> 15;
			mNb = Math.max(0, Math.min(nbMax, ((mNb * 127) >> 7) + wl));
			int e = shift - (mNb >> 11);
			int v = ILB[(mNb >> 6) & 31];
			mDet = (e < 0 ? v << -e : v >> e) << 2;

			mD[0] = dq;
			mR[0] = sat(mS + dq);
			mP[0] = sat(mSz + dq);
			// pole coefficients, with their stability limits
			int sg0 = mP[0] >> 15;
			int sg1 = mP[1] >> 15;
			int sg2 = mP[2] >> 15;
			int wd = sat(mA[1] << 2);
			int a2 = (Math.min(32767, sg0 == sg1 ? -wd : wd) >> 7) + (sg0 == sg2 ? 128 : -128)
					+ ((mA[2] * 32512) >> 15);
			a2 = Math.max(-12288, Math.min(12288, a2));
			int lim = sat(15360 - a2);
			int a1 = sat((sg0 == sg1 ? 192 : -192) + ((mA[1] * 32640) >> 15));
			mA[1] = Math.max(-lim, Math.min(lim, a1));
			mA[2] = a2;
			// zero coefficients
			for (int i = 1; i < 7; i++) {
				int g = dq == 0 ? 0 : (mD[i] >> 15) == (dq >> 15) ? 128 : -128;
				mB[i] = sat(g + ((mB[i] * 32640) >> 15));
			}
			System.arraycopy(mD, 0, mD, 1, 6);
			mR[2] = mR[1];
			mR[1] = mR[0];
			mP[2] = mP[1];
			mP[1] = mP[0];
			// next prediction
			mSz = 0;
			for (int i = 1; i < 7; i++) {
				mSz += (mB[i] * sat(mD[i] + mD[i])) >> 15;
			}
			mSz = sat(mSz);
			mS = sat(sat(((mA[1] * sat(mR[1] + mR[1])) >> 15) + ((mA[2] * sat(mR[2] + mR[2])) >> 15)) + mSz);
		}
	}

	// ---- G.726 32 kbit/s ----

	private static int bits(int v) {
		return Math.min(15, 32 - Integer.numberOfLeadingZeros(v));
	}

	/** Multiplies a predictor coefficient by a value in the 4-bit exponent, 6-bit mantissa form. */
	private static int fmult(int an, int srn) {
		int mag = an > 0 ? an : (-an) & 0x1FFF;
		int e = bits(mag) - 6;
		int mant = mag == 0 ? 32 : e >= 0 ? mag >> e : mag << -e;
		int we = e + ((srn >> 6) & 15) - 13;
		int wm = (mant * (srn & 63) + 0x30) >> 4;
		int v = we >= 0 ? (wm << we) & 0x7FFF : wm >> -we;
		return (an ^ srn) < 0 ? -v : v;
	}

	private static int toFloat(int mag, boolean negative) {
		int e = bits(mag);
		return (e << 6) + (mag == 0 ? 32 : (mag << 6) >> e) - (negative ? 0x400 : 0);
	}

	/** Encodes the 14-bit sample sl (code -1) and returns the code, or decodes code and returns sr. */
	private int g726(int code, int sl) {
		boolean encode = code < 0;
		int sezi = 0;
		for (int k = 0; k < 6; k++) {
			sezi += fmult(mB[k] >> 2, mDq[k]);
		}
		int sez = sezi >> 1;
		int se = (sezi + fmult(mA[1] >> 2, mSr[1]) + fmult(mA[0] >> 2, mSr[0])) >> 1;
		// scale factor: the fast and slow ones mixed by the speed control
		int y = mYu;
		if (mAp < 256) {
			int dif = mYu - (mYl >> 6);
			int al = mAp >> 2;
			y = (mYl >> 6) + (dif > 0 ? (dif * al) >> 6 : dif < 0 ? (dif * al + 0x3F) >> 6 : 0);
		}
		if (encode) {
			int d = sl - se;
			int dqm = Math.abs(d);
			int e = bits(dqm >> 1);
			int dln = (e << 7) + (((dqm << 7) >> e) & 0x7F) - (y >> 2);
			int q = 0;
			while (q < 7 && dln >= QTAB[q]) {
				q++;
			}
			code = d < 0 ? 15 - q : q == 0 ? 15 : q;
		}
		boolean neg = (code & 8) != 0;
		int m = neg ? 15 - code : code;
		int dql = DQLN[m] + (y >> 2);
		int mag = 0;
		if (dql >= 0) {
			mag = ((128 + (dql & 127)) << 7) >> (14 - ((dql >> 7) & 15));
		}
		int dq = neg ? mag - 0x8000 : mag;
		int sr = neg ? se - (mag & 0x3FFF) : se + mag;
		update(y, WI[m] << 5, FI[m] << 9, dq, sr, sr + sez - se);
		return encode ? code : sr;
	}

	private void update(int y, int wi, int fi, int dq, int sr, int dqsez) {
		int pk0 = dqsez < 0 ? 1 : 0;
		int mag = dq & 0x7FFF;
		// transition detector
		int ylint = mYl >> 15;
		int thr = ylint > 9 ? 31 << 10 : (32 + ((mYl >> 10) & 0x1F)) << ylint;
		boolean tr = mTd != 0 && mag > (thr + (thr >> 1)) >> 1;
		mYu = Math.max(544, Math.min(5120, y + ((wi - y) >> 5)));
		mYl += mYu + ((-mYl) >> 6);
		int a2 = 0;
		if (tr) {
			Arrays.fill(mA, 0);
			Arrays.fill(mB, 0);
		} else {
			int pks1 = pk0 ^ mPk[0];
			a2 = mA[1] - (mA[1] >> 7);
			if (dqsez != 0) {
				int fa1 = pks1 != 0 ? mA[0] : -mA[0];
				a2 += fa1 < -8191 ? -0x100 : fa1 > 8191 ? 0xFF : fa1 >> 5;
				if ((pk0 ^ mPk[1]) != 0) {
					a2 = a2 <= -12160 ? -12288 : a2 >= 12416 ? 12288 : a2 - 0x80;
				} else {
					a2 = a2 <= -12416 ? -12288 : a2 >= 12160 ? 12288 : a2 + 0x80;
				}
			}
			mA[1] = a2;
			mA[0] -= mA[0] >> 8;
			if (dqsez != 0) {
				mA[0] += pks1 == 0 ? 192 : -192;
			}
			mA[0] = Math.max(a2 - 15360, Math.min(15360 - a2, mA[0]));
			for (int k = 0; k < 6; k++) {
				mB[k] -= mB[k] >> 8;
				if (mag != 0) {
					mB[k] += (dq ^ mDq[k]) >= 0 ? 128 : -128;
				}
			}
		}
		System.arraycopy(mDq, 0, mDq, 1, 5);
		mDq[0] = toFloat(mag, dq < 0);
		mSr[1] = mSr[0];
		mSr[0] = sr <= -32768 ? -992 : toFloat(Math.abs(sr), sr < 0);
		mPk[1] = mPk[0];
		mPk[0] = pk0;
		mTd = !tr && a2 < -11776 ? 1 : 0;
		// adaptation speed control
		mDms += (fi - mDms) >> 5;
		mDml += ((fi << 2) - mDml) >> 7;
		if (tr) {
			mAp = 256;
		} else if (y < 1536 || mTd == 1 || Math.abs((mDms << 2) - mDml) >= (mDml >> 3)) {
			mAp += (0x200 - mAp) >> 4;
		} else {
			mAp += (-mAp) >> 4;
		}
	}
}

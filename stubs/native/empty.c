/* Stands in for libCameraShooting and libfaac, which MP4Util loads before libicareMp4 (icareMp4.c),
   where all its natives are. */

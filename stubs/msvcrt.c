/* Stand-in for the Windows C runtime (msvcrt): printf through libc, flushed to stay in order with Java's output. */
#include <stdarg.h>
#include <stdio.h>

int printf(const char *format, ...) {
	va_list a;
	int n;
	va_start(a, format);
	n = vprintf(format, a);
	va_end(a);
	fflush(stdout);
	return n;
}

/* Stand-in for LABCOM's dbStore library: writes channel ch of diag-shot-subshot as the files that Retrieve.c reads. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

int dbStore(const char *diag, unsigned shot, unsigned short subshot, int ch, const void *data, unsigned length, const char *params) {
	const char *ext[] = {"prm", "dat"};
	const void *bytes[] = {params, data};
	unsigned n[] = {strlen(params), length};
	char p[4096];
	FILE *f;
	for (int i = 0; i < 2; i++) {
		snprintf(p, sizeof p, "%s/%s-%u-%u-%d.%s", getenv("INDEXSERVERNAME"), diag, shot, subshot, ch, ext[i]);
		if (!(f = fopen(p, "wb"))) return -1;
		if ((fwrite(bytes[i], 1, n[i], f) != n[i]) | fclose(f)) return -1;
	}
	return 0;
}

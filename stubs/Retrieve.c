/* Stand-in for LABCOM's Retrieve client library, the functions that this project calls. Channel ch of diag-shot-subshot
   is <diag>-<shot>-<subshot>-<ch>.dat (bytes) and .prm (lines name,value) in the folder INDEXSERVERNAME. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

static char shots[64][4096], pn[256][256], pv[256][1024];	/* each descriptor's <folder>/<diag>-<shot>-<subshot>; the parameters loaded last */
static int np;

static char *path(int rd, int ch, const char *ext) {
	static char p[4200];
	if (rd < 0 || rd > 63 || !shots[rd][0]) return "";
	snprintf(p, sizeof p, "%s-%d.%s", shots[rd], ch, ext);
	return p;
}

static long size(int rd, int ch) {
	struct stat st;
	return stat(path(rd, ch, "dat"), &st) ? -1 : st.st_size;
}

/* the number of parameters, -1 without the channel */
static int load(int rd, int ch) {
	char line[1300], *c;
	FILE *f;
	if (size(rd, ch) < 0 || !(f = fopen(path(rd, ch, "prm"), "r"))) return -1;
	for (np = 0; np < 256 && fgets(line, sizeof line, f); np++) {
		line[strcspn(line, "\r\n")] = 0;
		if ((c = strchr(line, ','))) *c++ = 0; else c = "";
		snprintf(pn[np], sizeof pn[np], "%s", line);
		snprintf(pv[np], sizeof pv[np], "%s", c);
	}
	fclose(f);
	return np;
}

static const char *param(const char *name) {
	for (int i = 0; i < np; i++) if (!strcmp(pn[i], name)) return pv[i];
	return "";
}

int retrieveOpen(const char *diag, const char *user, int shot, short sub) {
	int rd = 0;
	while (rd < 64 && shots[rd][0]) rd++;
	if (rd == 64) return -1;
	snprintf(shots[rd], sizeof shots[rd], "%s/%s-%d-%d", getenv("INDEXSERVERNAME"), diag, shot, sub);
	if (size(rd, 1) >= 0) return rd;
	shots[rd][0] = 0;
	return -1;
}

int retrieveClose(int rd) {
	if (!*path(rd, 1, "dat")) return -1;
	shots[rd][0] = 0;
	return 0;
}

int retrieveShotInfo(int rd, int *n, short *year, short *month, short *day, short *hour, short *min, short *sec,
		char *management, char *comment, int c_size, char *server) {
	struct stat st;
	struct tm *t;
	if (load(rd, 1) < 0 || stat(path(rd, 1, "dat"), &st)) return -1;
	t = localtime(&st.st_mtime);
	*year = t->tm_year + 1900;
	*month = t->tm_mon + 1;
	*day = t->tm_mday;
	*hour = t->tm_hour;
	*min = t->tm_min;
	*sec = t->tm_sec;
	for (*n = 0; size(rd, *n + 1) >= 0; ++*n);
	strcpy(management, param("Management"));
	snprintf(comment, c_size, "%s", param("Comment"));
	gethostname(server, 64);
	return 0;
}

int retrieveShotInfo_sa(int rd, int *n, short *year, short *month, short *day, short *hour, short *min, short *sec,
		char **management, int *m_len, char **comment, int *c_len, char **server, int *s_len) {
	char m[1024], c[1024], s[64];
	if (retrieveShotInfo(rd, n, year, month, day, hour, min, sec, m, c, sizeof c, s) < 0) return -1;
	*m_len = strlen(*management = strdup(m));
	*c_len = strlen(*comment = strdup(c));
	*s_len = strlen(*server = strdup(s));
	return 0;
}

int retrieveChInfo_sa(int rd, int ch, int *data_length, int *comp_length, short *param_count, short *data_type,
		char **image_type, int *image_type_len, short *value_len, short *is_nframe,
		char **management, int *management_len, char **comment, int *comment_len) {
	if ((*param_count = load(rd, ch)) < 0) return -1;
	*data_length = *comp_length = size(rd, ch);
	*data_type = strcmp(param("DataType"), "ANA") ? 1 : 2;
	*value_len = atoi(param("Resolution(bit)"));
	*is_nframe = atoi(param("Frames"));
	*image_type_len = strlen(*image_type = strdup(param("ImageType")));
	*management_len = strlen(*management = strdup(param("Management")));
	*comment_len = strlen(*comment = strdup(param("Comment")));
	return 0;
}

/* names and values are freed by cleanup_byte_array; types: 4 INT, 6 DOUBLE, 1 STRING */
int retrieveChParams(int rd, int ch, char **names, char **values, int *types) {
	char *e;
	if (load(rd, ch) < 0) return -1;
	for (int i = 0; i < np; i++) {
		names[i] = strdup(pn[i]);
		values[i] = strdup(pv[i]);
		types[i] = !*pv[i] ? 1 : (strtol(pv[i], &e, 10), !*e) ? 4 : (strtod(pv[i], &e), !*e) ? 6 : 1;
	}
	return np;
}

int retrieveChData(int rd, int ch, void *data, unsigned size, unsigned *length) {
	FILE *f = fopen(path(rd, ch, "dat"), "rb");
	if (!f) return -1;
	*length = fread(data, 1, size, f);
	fclose(f);
	return 0;
}

/* size and length count values: volts = sample * Range / 2^value_len */
int retrieveChVoltsDbl(int rd, int ch, double *data, unsigned size, unsigned *length) {
	union { signed char b; short s; int i; long long l; } v;
	int bits, w;
	double scale;
	FILE *f;
	if (load(rd, ch) < 0 || !*param("Range") || !(f = fopen(path(rd, ch, "dat"), "rb"))) return -1;
	bits = atoi(param("Resolution(bit)"));
	w = bits <= 8 ? 1 : bits <= 16 ? 2 : bits <= 32 ? 4 : 8;
	scale = atof(param("Range")) / 2 / (1ULL << (bits - 1));
	for (*length = 0; *length < size && fread(&v, w, 1, f) == 1; ++*length)
		data[*length] = scale * (w == 1 ? v.b : w == 2 ? v.s : w == 4 ? v.i : v.l);
	fclose(f);
	return 0;
}

const char *retrieveVersion(void) {
	return "Retrieve stand-in 1.0";
}

int cleanup_byte_array(void *p) {
	free(p);
	return 0;
}

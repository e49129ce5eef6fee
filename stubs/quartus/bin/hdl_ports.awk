# Port reader shared by the CAD-tool stand-ins quartus_map and quartus_eda.
# Reads an HDL file (Verilog module or VHDL entity) into MOD, NP and PD/PN/PL/PR (direction, name, left, right).
function trim(s) { gsub(/^[ \t]+|[ \t]+$/, "", s); return s }
function paren(s,   i, j, d, c) {
	i = index(s, "("); d = 0; PE = 0
	if (i) for (j = i; j <= length(s); j++) {
		c = substr(s, j, 1)
		if (c == "(") d++
		else if (c == ")" && --d == 0) { PE = j; return substr(s, i + 1, j - i - 1) }
	}
	return ""
}
function add(d, n, l, r) { n = trim(n); sub(/[ \t]*=.*/, "", n); if (n != "") { NP++; PD[NP] = d; PN[NP] = n; PL[NP] = l; PR[NP] = r } }
function vdecl(d, s,   l, r, k, e, n, a) {
	s = " " s " "
	while (gsub(/[ \t](wire|reg|logic|tri|var|signed|unsigned)[ \t]/, " ", s)) ;
	l = r = ""
	if ((k = index(s, "[")) && (e = index(s, "]"))) {
		l = substr(s, k + 1, e - k - 1); s = substr(s, e + 1)
		k = index(l, ":"); r = trim(substr(l, k + 1)); l = trim(substr(l, 1, k - 1))
	}
	n = split(s, a, ","); for (k = 1; k <= n; k++) add(d, a[k], l, r)
	CL = l; CR = r
}
function verilog(t,   h, p, n, a, i, s, d) {
	if (!match(t, /(^|[^A-Za-z0-9_$])module[ \t]+[A-Za-z_][A-Za-z0-9_$]*/)) return
	MOD = substr(t, RSTART, RLENGTH); sub(/.*module[ \t]+/, "", MOD)
	t = substr(t, RSTART + RLENGTH); if (i = index(t, "endmodule")) t = substr(t, 1, i - 1)
	h = substr(t, 1, index(t, ";")); t = substr(t, length(h) + 1)
	if (trim(h) ~ /^#/) { paren(h); h = substr(h, PE + 1) }
	n = split(paren(h), a, ","); d = ""
	for (i = 1; i <= n; i++) {
		s = trim(a[i])
		if (match(s, /^(input|output|inout)([ \t[]|$)/)) { d = substr(s, 1, RLENGTH); sub(/[ \t[]$/, "", d); vdecl(d, substr(s, length(d) + 1)) }
		else if (d != "") add(d, s, CL, CR)
	}
	n = split(t, a, ";")
	for (i = 1; i <= n; i++) {
		s = trim(a[i])
		if (match(s, /^(input|output|inout)([ \t[]|$)/)) { d = substr(s, 1, RLENGTH); sub(/[ \t[]$/, "", d); vdecl(d, substr(s, length(d) + 1)) }
	}
}
function vhdl(t,   lt, n, a, i, s, ls, d, l, r, k, j, nm) {
	lt = tolower(t)
	if (!match(lt, /(^|[^a-z0-9_])entity[ \t]+[a-z0-9_]+/)) return
	MOD = substr(t, RSTART, RLENGTH); sub(/.*[ \t]/, "", MOD)
	t = substr(t, RSTART + RLENGTH); lt = substr(lt, RSTART + RLENGTH)
	if (match(lt, /(^|[^a-z0-9_])end([^a-z0-9_]|$)/)) { t = substr(t, 1, RSTART); lt = substr(lt, 1, RSTART) }
	if (!match(lt, /(^|[^a-z0-9_])port[ \t]*\(/)) return
	t = substr(t, RSTART + RLENGTH - 1); t = paren(t)
	n = split(t, a, ";")
	for (i = 1; i <= n; i++) {
		if (!(k = index(a[i], ":"))) continue
		s = trim(substr(a[i], k + 1)); ls = tolower(s)
		if (!match(ls, /^(inout|in|out|buffer)[ \t]/)) continue
		d = substr(ls, 1, RLENGTH - 1); d = d == "in" ? "input" : d == "inout" ? "inout" : "output"
		r = paren(s); l = ""
		if (match(tolower(r), /[ \t](downto|to)[ \t]/)) { l = trim(substr(r, 1, RSTART - 1)); r = trim(substr(r, RSTART + RLENGTH)) } else r = ""
		k = split(substr(a[i], 1, index(a[i], ":") - 1), nm, ",")
		for (j = 1; j <= k; j++) add(d, nm[j], l, r)
	}
}
{ sub(/\r$/, ""); L[++NL] = $0; if (tolower($0) ~ /^[ \t]*entity[ \t]+[a-z0-9_]+([ \t]+is|[ \t]*$)/) VH = 1 }
END {
	for (i = 1; i <= NL; i++) { s = L[i]; if (VH) sub(/--.*/, "", s); else sub(/\/\/.*/, "", s); T = T s " " }
	if (!VH) while (match(T, /\/\*/)) { s = substr(T, RSTART + 2); e = index(s, "*/"); T = substr(T, 1, RSTART - 1) (e ? substr(s, e + 2) : "") }
	gsub(/\t/, " ", T)
	if (VH) vhdl(T); else verilog(T)
	if (MOD == "") exit 3
	report()
}

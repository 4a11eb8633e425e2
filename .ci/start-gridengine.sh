#!/usr/bin/env bash
# Installs Son of Grid Engine with its DRMAA binding and starts a single-node cell on this machine, with the queue
# (all.q) and parallel environment (smp) that the server's default SGE settings name.
# Safe to run twice: what is configured or running already is left as it is.
set -euo pipefail
export SGE_ROOT=/var/lib/gridengine SGE_CELL=default
H=$(hostname)
packages="gridengine-master gridengine-exec gridengine-client gridengine-drmaa1.0 gridengine-drmaa-dev libdrmaa1.0-java"

if ! dpkg -s $packages >/dev/null 2>&1; then
    debconf-set-selections <<SEL
gridengine-common shared/gridengineconfig boolean true
gridengine-common shared/gridenginecell string default
gridengine-common shared/gridenginemaster string $H
SEL
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $packages >/dev/null
fi

# Here the host name resolves to 127.0.0.1, which maps back to localhost: make both one host.
aliases=$SGE_ROOT/default/common/host_aliases
if ! grep -q "^$H localhost" "$aliases" 2>/dev/null; then
    echo "$H localhost" > "$aliases"
    chown sgeadmin: "$aliases"
fi

wait_for() {
    for _ in $(seq 1 60); do
        if eval "$1" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "Grid Engine: timed out waiting for: $1" >&2
    return 1
}

pgrep -x sge_qmaster >/dev/null || { rm -f /var/spool/gridengine/qmaster/qmaster.pid; /etc/init.d/gridengine-master start >/dev/null; }
wait_for "qconf -sh"

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
if ! qconf -sconf global | grep -q '^min_uid *0$'; then
    qconf -sconf global | sed -e 's/^min_uid .*/min_uid 0/' -e 's/^min_gid .*/min_gid 0/' > "$work/global"
    qconf -Mconf "$work/global" >/dev/null
fi
if ! qconf -ssconf | grep -q '^schedule_interval *0:0:1$'; then
    qconf -ssconf | sed -e 's/^schedule_interval .*/schedule_interval 0:0:1/' \
        -e 's/^flush_submit_sec .*/flush_submit_sec 1/' -e 's/^flush_finish_sec .*/flush_finish_sec 1/' > "$work/sconf"
    qconf -Msconf "$work/sconf" >/dev/null
fi
qconf -ss | grep -qx "$H" || qconf -as "$H" >/dev/null
if ! qconf -se "$H" >/dev/null 2>&1; then
    printf 'hostname %s\nload_scaling NONE\ncomplex_values NONE\nuser_lists NONE\nxuser_lists NONE\nprojects NONE\nxprojects NONE\nusage_scaling NONE\nreport_variables NONE\n' "$H" > "$work/host"
    qconf -Ae "$work/host" >/dev/null
fi
if ! qconf -shgrp @allhosts >/dev/null 2>&1; then
    printf 'group_name @allhosts\nhostlist %s\n' "$H" > "$work/allhosts"
    qconf -Ahgrp "$work/allhosts" >/dev/null
fi
if ! qconf -sp smp >/dev/null 2>&1; then
    printf 'pe_name smp\nslots 999\nuser_lists NONE\nxuser_lists NONE\nstart_proc_args /bin/true\nstop_proc_args /bin/true\nallocation_rule $pe_slots\ncontrol_slaves FALSE\njob_is_first_task TRUE\nurgency_slots min\naccounting_summary FALSE\nqsort_args NONE\n' > "$work/smp"
    qconf -Ap "$work/smp" >/dev/null
fi
if ! qconf -sq all.q >/dev/null 2>&1; then
    qconf -sq | sed -e 's/^qname .*/qname all.q/' -e 's/^hostlist .*/hostlist @allhosts/' \
        -e "s/^slots .*/slots $(nproc)/" -e 's|^shell .*|shell /bin/bash|' -e 's/^pe_list .*/pe_list smp/' > "$work/all.q"
    qconf -Aq "$work/all.q" >/dev/null
fi

pgrep -x sge_execd >/dev/null || { rm -f /var/run/gridengine/execd.pid; /etc/init.d/gridengine-exec start >/dev/null; }
# ready once no queue instance of all.q is in an unknown, disabled or error state (column cdsuE)
wait_for "qstat -g c | awk '\$1 == \"all.q\" && \$8 == 0 { found = 1 } END { exit !found }'"

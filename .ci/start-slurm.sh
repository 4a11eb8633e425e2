#!/usr/bin/env bash
# Installs Slurm (Debian slurm-wlm, munge) and starts a single-node cluster on this machine.
# Safe to run twice: a running slurmctld/slurmd is left as it is.
set -euo pipefail

if ! command -v slurmctld >/dev/null || ! command -v munged >/dev/null; then
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends slurm-wlm munge >/dev/null
fi

H=$(hostname)
mkdir -p /etc/slurm /var/lib/slurm/slurmctld /var/lib/slurm/slurmd /var/log/slurm
chown -R slurm: /var/lib/slurm/slurmctld /var/log/slurm 2>/dev/null || true
cat > /etc/slurm/slurm.conf <<CONF
ClusterName=ilib
SlurmctldHost=$H
SlurmUser=slurm
SlurmdUser=root
AuthType=auth/munge
CryptoType=crypto/munge
MpiDefault=none
ProctrackType=proctrack/linuxproc
TaskPlugin=task/none
JobAcctGatherType=jobacct_gather/none
AccountingStorageType=accounting_storage/none
SchedulerType=sched/backfill
SelectType=select/cons_tres
SelectTypeParameters=CR_Core
ReturnToService=2
StateSaveLocation=/var/lib/slurm/slurmctld
SlurmdSpoolDir=/var/lib/slurm/slurmd
SlurmctldPidFile=/run/slurmctld.pid
SlurmdPidFile=/run/slurmd.pid
SlurmctldLogFile=/var/log/slurm/slurmctld.log
SlurmdLogFile=/var/log/slurm/slurmd.log
NodeName=$H NodeAddr=127.0.0.1 CPUs=$(nproc) State=UNKNOWN
PartitionName=debug Nodes=$H Default=YES MaxTime=INFINITE State=UP
CONF

pgrep -x munged >/dev/null || /etc/init.d/munge start >/dev/null
pgrep -x slurmctld >/dev/null || { rm -f /run/slurmctld.pid; /usr/sbin/slurmctld; }
pgrep -x slurmd >/dev/null || { rm -f /run/slurmd.pid; /usr/sbin/slurmd; }

for _ in $(seq 1 60); do
    [ "$(timeout 5 sinfo -h -o %t 2>/dev/null)" = "idle" ] && exit 0
    sleep 1
done
echo "Slurm did not become idle" >&2
sinfo >&2 || true
exit 1

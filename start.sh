#!/usr/bin/env bash
# Starts the program under Robolectric (see README): bash start.sh [client id | IDCardActivity |
# MifareActivity] [seconds] [-Dndk.property=value ...]
cd "$(dirname "$0")"
exec mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.target=${1:-}" "-Dstart.seconds=${2:-10}" "${@:3}"
